/*
 * Helpers that let tests launch the launcher, type text and wait for work posted from background
 * threads.
 */
package net.ralrovo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public class TestSupport
{
	public static MainTabActivity launch()
	{
		// setup runs create, start and resume and makes the window visible, so the views are laid
		// out.
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for 5 s at most. */
	public static void until(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 5000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return;
			// The sleep gives worker threads time to post. With 5000 rounds of at least 1 ms each,
			// the wait is bounded at about 5 s.
			Thread.sleep(1);
		}
		fail("timed out");
	}

	/** Types the text one character at a time, as a user would. */
	public static void type(EditText edit, String text)
	{
		for (char c : text.toCharArray())
		{
			edit.append(String.valueOf(c));
			// Idling after each character runs whatever that change posted before the next
			// character arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
