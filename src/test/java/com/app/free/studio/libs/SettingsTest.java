/*
 * Robolectric tests for the keypad digit shuffle and for FontHelper, whose fonts are chosen
 * through preferences that point at files in a temporary folder.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockPrefs;
import com.app.free.studio.lockscreen.LockScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createDigitsHoldsEachDigitOnce() {
		String[] digits = LockPrefs.createDigits(10);
		// Sorting removes the random order, so the check is only that each digit appears exactly
		// once.
		Arrays.sort(digits);
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }, digits);
	}

	@Test
	public void fontFromThePreferenceReachesLabelsAndPaintsUnlessItsFileIsMissing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File font = folder.newFile("label.ttf");
		// A real TrueType file is copied in so that Typeface.createFromFile has a font to load.
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// commit writes the preferences synchronously before FontHelper reads them. The path saved
		// under "missing" names a file that is never created.
		LockScreen.prefs().edit().putString("font", font.getPath())
				.putString("missing", new File(folder.getRoot(), "none.ttf").getPath()).commit();

		TextView label = new TextView(context);
		label.setText("<b>Cancel</b>");
		Typeface original = label.getTypeface();
		// A missing font still parses the HTML but keeps the original typeface.
		FontHelper.htmlLabelView(context, "missing", label, false);
		assertEquals("Cancel", label.getText().toString());
		assertEquals(original, label.getTypeface());
		FontHelper.htmlLabelView(context, "font", label, false);
		assertNotEquals(original, label.getTypeface());

		Paint paint = new Paint();
		FontHelper.applyFont(context, "missing", paint, true, false);
		// A new Paint has no typeface, and a missing font leaves it that way.
		assertNull(paint.getTypeface());
		FontHelper.applyFont(context, "font", paint, true, true);
		// With bold set to true, the typeface on the paint reports style BOLD.
		assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
	}
}
