package com.mivorio.dev738650.app838543;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCache {
	private final ArrayList<LoadRequest> queue;
	/**
	 * Bound to the constructing thread's Looper, so every callback runs on that thread, not on the
	 * worker.
	 */
	private final Handler handler = new Handler();
	private final LoadWorker worker = new LoadWorker();
	private WeakReference<Context> contextRef = null; 
	private Thread thread = new Thread(worker);
	/** Whether the worker is still draining the queue; read and written under this cache's lock. */
	private boolean running = false;
	final BitmapStore store;

	public static interface LoadCallback {
		void onImageLoaded(BitmapDrawable image);
	}

	protected static interface BitmapStore {
		Bitmap get(String url);
		void put(String url, Bitmap bitmap);
		boolean contains(String url);
	}

	protected static final class MemoryBitmapStore implements BitmapStore {
		private final HashMap<String, SoftReference<Bitmap>> map;

		public MemoryBitmapStore() {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}

		@Override
		public final synchronized Bitmap get(String url) {
			// Call only after contains(url) is true. The result is still null once the garbage
			// collector has cleared the soft reference.
			return map.get(url).get();
		}

		@Override
		public final synchronized void put(String url, Bitmap bitmap) {
			// Soft references let the collector reclaim bitmaps under memory pressure, so a stored
			// url can later read back as null.
			map.put(url, new SoftReference<Bitmap>(bitmap));
		}

		@Override
		public final synchronized boolean contains(String url) {
			return map.containsKey(url);
		}
	}

	final class LoadRequest {
		public LoadRequest(String url, LoadCallback callback) {
			this.url = url;
			this.callback = callback;
		}

		final String url;
		final LoadCallback callback;
	}

	private static final String TAG = ImageCache.class.getName();

	final class LoadWorker implements Runnable {
		@Override
		public final void run() {
			synchronized (this) {
				while (true) {
					final LoadRequest request;

					// The loop drains the queue and then the thread ends; load() starts a fresh
					// thread for later requests. The queue is read under the lock that load()
					// holds, so a request added once it is empty finds running false.
					synchronized (ImageCache.this) {
						running = queue.size() > 0;
						if (!running) {
							return;
						}
						request = queue.remove(0);
					}

					if (request == null) {
						return;
					}

					// If the store contains the image and it isn't null, we can 
					// simply dispatch the image back to the caller.
					if (store.contains(request.url) && store.get(request.url) != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								if (request.callback != null) {
									// Read again here because the soft reference may be cleared
									// after the worker's check.
									Bitmap bitmap = store.get(request.url);

									if (bitmap != null) {
										request.callback.onImageLoaded(
												new BitmapDrawable(bitmap));
									}
								}
							}
						});
					} else {
						// Otherwise, we need to read it from the app's assets.
						Context context = null;

						if (contextRef != null) {
							context = contextRef.get();
						}

						// Once the context has been collected, the request is dropped and its
						// callback never runs.
						if (context != null) {
							try {

								// The url is a path inside the app's assets folder.
								InputStream is = context.getResources().getAssets().open(request.url);

								try {
									// Use the device memory class as the decode size when none is configured
									if (!BitmapDecoder.isSizeConfigured())
									{
										int memoryClass = DeviceInfo.getMemoryClass();
										if (memoryClass > 0)
										{
											// These are static fields, so the limit also applies
											// to every later decode.
											BitmapDecoder.maxHeight = memoryClass;
											BitmapDecoder.maxWidth = memoryClass;
										}
									}

									Bitmap bitmap = BitmapDecoder.decodeStream(is, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());

									if (bitmap != null) {
										store.put(request.url, bitmap);

										// We re-dispatch the loaded image as a new image.
										final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

										handler.post(new Runnable() {
											@Override
											public final void run() {
												if (request.callback != null) {
													request.callback.onImageLoaded(drawable);
												}
											}
										});
									}
								} finally {
									is.close();
								}
							} 
							catch (IOException e) {}
						}
					}
				}
			}
		}
	}

	private ImageCache(BitmapStore store, Context context) {
		this.store = store;
		queue = new ArrayList<LoadRequest>();
		contextRef = new WeakReference<Context>(context);
	}

	public static ImageCache create(Context context) {
		return new ImageCache(new MemoryBitmapStore(), context);
	}

	/**
	 * Returns the drawable at once on a cache hit. Otherwise it queues the request and returns
	 * null, and the callback fires only if decoding succeeds.
	 */
	public final synchronized BitmapDrawable load(String url, LoadCallback callback) {
		if (store.contains(url)) {
			Bitmap bitmap = store.get(url);

			if (bitmap != null) {
				return new BitmapDrawable(bitmap);
			}    
		}

		LoadRequest request = new LoadRequest(url, callback);
		queue.add(request);

		// Whenever a new request to load an image is made, we check if the
		// worker is still draining the queue. If it isn't we simply recreate the 
		// worker thread and start it.
		if (thread.getState() == Thread.State.NEW) {
			thread.start();	  
		} else if (!running || thread.getState() == Thread.State.TERMINATED) {
			// A started Thread cannot be started again, so a new one is built around the same
			// worker; it waits on the worker until the old thread has left it.
			thread = new Thread(worker);
			thread.start();
		}
		running = true;

		return null;
	}
}
