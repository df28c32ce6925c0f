/*
 * Checks under Robolectric that the app's R class and the com.sdk.tysdk.ui R class name, load and
 * behave as the packaged resources say. One test reads every constant of both R classes; the
 * others gather the int fields of one R inner class through ids and open each resource, or check
 * chosen strings, styles, anims, manifest values and a styleable. The at and cosine helpers sample
 * an animation's transformation at a fraction of its duration. themeFlag applies a style to a
 * fresh theme and reads one boolean from it.
 */
package com.belvavan.cd.yjwlo.manba.tyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.security.net.config.XmlConfigSource;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Field initializers run for each test instance, after the runner has set up the application,
     * so every test gets that run's application and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * Reads each public static field with getInt(null), in the order getFields returns them; a
     * null receiver is allowed only because the fields are static, and a non-int field such as an
     * int[] would throw.
     */
    private static List<Integer> ids(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) {
            ids.add(field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyConstantOfBothRClassesNamesItsResource() throws Exception {
        int count = 0;
        for (Class<?> r : new Class<?>[] {R.class, com.sdk.tysdk.ui.R.class}) {
            for (Class<?> type : r.getClasses()) {
                // Styleable holds int[] arrays and attribute indexes rather than resource ids, so
                // getInt or getResourceName on its fields would fail.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getFields()) {
                    // Both R classes are checked against the app package name, so the library's
                    // constants must resolve to that package too.
                    String name = "com.belvavan.cd.yjwlo.manba.tyy:" + type.getSimpleName() + "/" + field.getName();
                    assertEquals(name, res.getResourceName(field.getInt(null)));
                    count++;
                }
            }
        }
        // The total across both classes must be 1404, so adding or removing a resource in either
        // class changes this number.
        assertEquals(2 * 702, count);
    }

    @Test
    public void everyLayoutInflatesIntoAParent() throws Exception {
        FrameLayout parent = new FrameLayout(app);
        for (int id : ids(com.sdk.tysdk.ui.R.layout.class)) {
            // Passing the parent with attachToRoot false lets the parent build layout params from
            // the root's layout_width without adding the view; with no parent, getLayoutParams
            // would be null here.
            View view = LayoutInflater.from(app).inflate(id, parent, false);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (int id : ids(com.sdk.tysdk.ui.R.drawable.class)) {
            // The resource name is the failure message, so a failing run names the drawable that
            // did not load.
            assertNotNull(res.getResourceName(id), app.getDrawable(id));
        }
    }

    @Test
    public void everyAnimLoads() throws Exception {
        for (int id : ids(com.sdk.tysdk.ui.R.anim.class)) {
            assertNotNull(AnimationUtils.loadAnimation(app, id));
        }
    }

    private static Transformation at(Animation animation, float fraction) {
        Transformation t = new Transformation();
        // Initializing with 2 by 2 sizes lets pivots given relative to the view or parent resolve
        // before any frame is computed.
        animation.initialize(2, 2, 2, 2);
        // With a start time of 0, the time passed next is the elapsed time; for a 1000 ms duration
        // and fraction 0.5 it asks for the frame at 500 ms.
        animation.setStartTime(0);
        animation.getTransformation((long) (animation.getDuration() * fraction), t);
        return t;
    }

    private static float cosine(Transformation t) {
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Index 0 is the matrix's x scale, which for a pure rotation is the cosine of the angle
        // and is not moved by pivot or translation; 180 degrees gives -1.
        return m[0];
    }

    @Test
    public void animsDoWhatTheirNamesSay() {
        // A delta of 0 requires the final alpha to be exact.
        assertEquals(1f, at(AnimationUtils.loadAnimation(app, R.anim.tysdkn_dialog_enter_anim), 1).getAlpha(), 0f);
        assertEquals(0f, at(AnimationUtils.loadAnimation(app, R.anim.tysdkn_dialog_exit_anim), 1).getAlpha(), 0f);

        Animation reverse = AnimationUtils.loadAnimation(app, R.anim.tysdkn_reverse_anim);
        assertEquals(-1f, cosine(at(reverse, 1)), 1e-5f);
        assertTrue(reverse.getFillAfter());

        // half way through a linear turn of 360 degrees stands at 180
        Animation rotating = AnimationUtils.loadAnimation(app, R.anim.tysdkn_rotating);
        assertEquals(-1f, cosine(at(rotating, 0.5f)), 1e-5f);
        assertEquals(Animation.INFINITE, rotating.getRepeatCount());
    }

    @Test
    public void eachRawFileOpens() throws Exception {
        for (int id : ids(com.sdk.tysdk.ui.R.raw.class)) {
            try (InputStream in = res.openRawResource(id)) {
                byte[] head = new byte[3];
                assertEquals(3, in.read(head));
                assertEquals("GIF", new String(head, "US-ASCII"));
            }
        }
    }

    @Test
    public void stringsReadTheirValues() {
        assertEquals("Settings", app.getString(R.string.action_settings));
        assertEquals("Hello world!", app.getString(R.string.hello_world));
        assertEquals("tyy", app.getString(R.string.app_name));
        assertEquals("", app.getString(R.string.zy_class_name));
    }

    private boolean themeFlag(int style, int attr) {
        Resources.Theme theme = res.newTheme();
        // Every call builds a new theme, so styles applied by earlier calls never leak into this
        // one.
        theme.applyStyle(style, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {attr});
        try {
            // An attribute the style does not set reads as false, so assertFalse passes whether
            // the style sets false or leaves it out.
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void stylesGiveTheirThemesAndAnims() {
        assertTrue(themeFlag(R.style.tysdkn_dialog1, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.tysdkn_dialog2, android.R.attr.windowIsFloating));
        assertFalse(themeFlag(R.style.AppTheme, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.UnityThemeSelector, android.R.attr.windowNoTitle));

        // Reading straight from the style resource gives the anim ids it names; 0 is returned
        // where an entry is missing.
        TypedArray a = app.obtainStyledAttributes(R.style.tysdkn_dialogWindowAnim,
                new int[] {android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        assertEquals(R.anim.tysdkn_dialog_enter_anim, a.getResourceId(0, 0));
        assertEquals(R.anim.tysdkn_dialog_exit_anim, a.getResourceId(1, 0));
        a.recycle();
    }

    @Test
    public void manifestNamesLabelIconThemeAndNetworkConfig() throws Exception {
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.app_icon, info.icon);
        assertEquals(R.style.AppTheme, info.theme);

        // Parsing the network security config XML against this application's info must give a
        // default config.
        XmlConfigSource config = new XmlConfigSource(app, R.xml.network_security_config, info);
        assertNotNull(config.getDefaultConfig());
    }

    @Test
    public void mainTextReadsBackThroughTheStyleable() {
        // The attribute value must come back from the styleable unchanged, including its non-ASCII
        // characters.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.mainText, "首页").build();
        TypedArray a = app.obtainStyledAttributes(attrs, R.styleable.MainPagerItemView);
        assertEquals("首页", a.getString(R.styleable.MainPagerItemView_mainText));
        a.recycle();
    }
}
