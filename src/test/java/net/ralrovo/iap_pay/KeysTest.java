/*
 * Robolectric checks on Keys: MobLocation turns the leading digits of a phone number into a place
 * name, giving 未知 for an unlisted prefix, and isWXAppInstalledAndSupported turns true only once a
 * com.tencent.mm package is installed in the shadow package manager.
 */
package net.ralrovo.iap_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeysTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void MobLocationLooksUpTheSegment()
	{
		assertEquals("广东 广州", Keys.MobLocation(app, "1380013"));
		// A full 11-digit number resolves by its leading segment, just as the 7-digit prefix above
		// does.
		assertEquals("北京", Keys.MobLocation(app, "13901001234"));
		assertEquals("未知", Keys.MobLocation(app, "1399999"));
	}

	@Test
	public void WeChatCheckLooksForTheApp()
	{
		assertFalse(Keys.isWXAppInstalledAndSupported(app));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(info);
		assertTrue(Keys.isWXAppInstalledAndSupported(app));
	}
}
