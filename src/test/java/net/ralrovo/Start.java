/*
 * Renders the launcher headlessly and dumps what a user would see, both as text on standard output
 * and as a PNG. Native graphics mode lets the decor view draw into a real bitmap.
 */
package net.ralrovo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.ralrovo.iap_pay.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shopstub.ShopServer;

/**
 * The start command (mvn -q -B test -Dtest=Start): runs the app in Robolectric with the stub shop
 * server, prints the texts on its screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Both base URLs point at the local server before the activity is built, so any request it
		// makes at startup goes there.
		Keys.ShopServer = Keys.ImgServer = ShopServer.start();
		View root = Robolectric.buildActivity(MainTabActivity.class).setup().get().getWindow().getDecorView();
		PrintTexts(root);
		// setup has already laid out the window, so the decor view has a non-zero size for the
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShopServer.stop();
	}

	private static void PrintTexts(View view)
	{
		// Buttons and edit fields are TextViews too, so their texts print. Hidden or empty views
		// are skipped, and children are visited in order, depth first.
		if(view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			PrintTexts(((ViewGroup) view).getChildAt(i));
	}
}
