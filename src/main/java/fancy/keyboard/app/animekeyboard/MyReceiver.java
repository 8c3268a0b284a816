/*
 * On any broadcast it receives, starts StartBootActivity in a new task with the boot extra set to
 * true, then configures the shared image loader.
 */
package fancy.keyboard.app.animekeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ImageConfig;
import unnamed.ImageLoaderHelper;
import unnamed.MemoryCache;
import unnamed.QueueType;

public class MyReceiver extends BroadcastReceiver
{
	Context context;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		Intent intent1 = new Intent(context, StartBootActivity.class);
		// Required because the receiver's context is not an activity.
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra("boot",true);
		context.startActivity(intent1);

		initImageLoader(this.context);
	}

	public static void initImageLoader(Context context) {
		// Three worker threads, caching on with a MemoryCache, and LIFO queueing so the newest
		// requests are served first.
		ImageConfig config = new ImageConfig.Builder(context)
				.threadPoolSize(3)
				.enableCache()
				.memoryCache(new MemoryCache())
				.queueProcessingType(QueueType.LIFO)
				.build();
		ImageLoaderHelper.getInstance().init(config);
	}
}
