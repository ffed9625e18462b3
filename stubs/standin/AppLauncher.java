package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.activity.ActController;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): sets the host up, launches ActController as the phone's launcher does,
 * waits for the album grid with its thumbnails, prints what the screen shows and saves PNGs of it
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Host.setUp();
		ActivityController<ActController> controller = Host.create();
		ActController act = controller.get();
		System.out.println("== welcome ==");
		print(act.getWindow().getDecorView(), "  ");
		shot(act, "target/start-welcome.png");
		// On a phone a launch runs onCreate, onStart and onResume in one go; here the welcome page
		// is printed and shot after onCreate alone.
		controller.start().resume().visible();

		Host.waitFor(() -> act.gallery != null && act.songsResultAct != null, 20000);
		final GridView grid = (GridView) act.albumPageAct.findViewById(R.id.albumlist);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0 && thumbnailsLoaded(grid), 30000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== main group: screen 0, the album page ==");
		print(act.gallery.getChildAt(0), "  ");
		System.out.println("== main group: screen 1, the playback page ==");
		print(act.gallery.getChildAt(1), "  ");
		shot(act, "target/start-albums.png");
		System.out.println("saved target/start-welcome.png and target/start-albums.png");
	}

	private static boolean thumbnailsLoaded(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.album_image)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[image]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void shot(ActController act, String path) throws Exception {
		View root = act.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			// Not on screen yet: lay the page out at the display's size.
			root = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
			android.util.DisplayMetrics dm = act.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(path));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
