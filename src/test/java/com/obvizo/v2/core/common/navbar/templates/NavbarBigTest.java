/*
 * Robolectric tests that launch SplashscreenActivity, with an optional deep link as the intent
 * data, and read the NavbarBig that the activity places first in its content view. The tests check
 * what each section shows: the title or title image, the baseline, the action button, the banner,
 * the bottom border, the height and whether the navbar is translucent. Calling initNavbar(section,
 * index) again on the same navbar redraws it for another section. Hidden text views are read as
 * null.
 */
package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.wiwicar1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    /**
     * Kept so the click test can read which activities the navbar started.
     */
    private Activity activity;

    /** Opens the start screen, with the link if any, and returns its navbar. */
    private NavbarBig open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class);
        // A null link leaves the intent without data, and the navbar then shows the first section,
        // radio.
        activity = Robolectric.buildActivity(SplashscreenActivity.class, intent.setData(link == null ? null : Uri.parse(link))).setup().get();
        // This assumes the navbar is the first child of the content view; any other view fails the
        // cast.
        return (NavbarBig) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The text of a view, or null when it is not shown. */
    private String text(View navbar, int id) {
        TextView view = navbar.findViewById(id);
        // Returns null for both INVISIBLE and GONE.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private Object banner(View navbar) {
        return ((ImageView) navbar.findViewById(R.id.template_navbar_banner)).getDrawable();
    }

    @Test
    public void drawsTheFirstSection() {
        NavbarBig navbar = open(null);
        assertEquals("Radio Live", text(navbar, R.id.template_navbar_title));
        // A shader is set on the title's paint.
        assertTrue(((TextView) navbar.findViewById(R.id.template_navbar_title)).getPaint().getShader() != null);
        assertEquals(View.GONE, navbar.findViewById(R.id.template_navbar_title_image).getVisibility());
        assertEquals("On air now", text(navbar, R.id.template_navbar_baseline));
        assertEquals("Music", text(navbar, R.id.template_navbar_action_button));
        // The first section's banner is an image, not a flat colour.
        assertFalse(banner(navbar) instanceof ColorDrawable);
        View border = navbar.findViewById(R.id.bottom_border);
        assertEquals(4, border.getLayoutParams().height);
        assertEquals(0xFFFFC107, ((ColorDrawable) border.getBackground()).getColor());
        // The bottom border is 4 pixels high and the navbar is 88 pixels high.
        assertEquals(88, navbar.getHeight());
    }

    @Test
    public void titleIsTheSubsectionsOnlyForOtherTemplatesWithAnIndex() {
        NavbarBig navbar = open(null);
        // Radio with index 1 keeps the section title, music with index 1 shows its subsection
        // "Jazz", and index -1 falls back to the section title.
        navbar.initNavbar("radio", 1);
        assertEquals("Radio Live", text(navbar, R.id.template_navbar_title));
        navbar.initNavbar("music", 1);
        assertEquals("Jazz", text(navbar, R.id.template_navbar_title));
        navbar.initNavbar("music", -1);
        assertEquals("Music", text(navbar, R.id.template_navbar_title));
    }

    @Test
    public void linkedSectionShowsTitleImageAndBackgroundColour() {
        // A news link replaces the title with an image, hides the baseline and the button, and
        // sets the banner to a flat colour with alpha 0x80.
        NavbarBig navbar = open("wiwicar1://#!section=news&item=3");
        assertNull(text(navbar, R.id.template_navbar_title));
        assertEquals(View.VISIBLE, navbar.findViewById(R.id.template_navbar_title_image).getVisibility());
        assertNull(text(navbar, R.id.template_navbar_baseline));
        assertNull(text(navbar, R.id.template_navbar_action_button));
        assertEquals(0x80000000, ((ColorDrawable) banner(navbar)).getColor());
    }

    @Test
    public void actionButtonOpensInternalLinksInTheAppAndOthersInTheBrowser() {
        NavbarBig navbar = open(null);
        // The radio button's wiwicar1 link reopens SplashscreenActivity with that link as data.
        navbar.findViewById(R.id.template_navbar_action_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wiwicar1://#!section=music&item=1", started.getDataString());

        navbar.initNavbar("music", -1);
        // The music button's https link goes out as ACTION_VIEW instead.
        navbar.findViewById(R.id.template_navbar_action_button).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/tickets", started.getDataString());
    }

    @Test
    public void translucentWhenTheColourIsNotOpaqueOrTheEffectIs2() {
        NavbarBig navbar = open(null);
        // Radio is opaque, while music and news each meet one of the two translucency conditions
        // named by the test.
        assertFalse(navbar.isNavbarTranslucent());
        navbar.initNavbar("music", -1);
        assertTrue(navbar.isNavbarTranslucent());
        navbar.initNavbar("news", -1);
        assertTrue(navbar.isNavbarTranslucent());
        // The overlay colour is set directly as the container's background.
        navbar.setBackgroundOverlayColor(0xFF00FF00);
        assertEquals(0xFF00FF00, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }
}
