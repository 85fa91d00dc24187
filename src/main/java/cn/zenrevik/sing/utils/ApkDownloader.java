/*
 * Downloads an APK over HTTP into a temp cache file on a background thread while a non-cancelable
 * progress dialog shows progress, then renames the file and opens the system package installer.
 * The worker thread writes totalSize and downloadedBytes and posts state codes 0, 1, 2 and -1 to a
 * main-looper handler, which reads them to update the dialog, finish or fail. On finish it may
 * delete the APK recorded for the previous version and store the new version under
 * LAST_DOWNLOAD_VERSION. Build with a constructor, then call startDownload.
 */
package cn.zenrevik.sing.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	public ApkDownloader(Context context, String downloadUrl, String version) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.version = version;

		// Field initializers run before this body, so cacheDir is already set; version "2.1" gives
		// cacheDir/DalteNix_2.1.cache and cacheDir/DalteNix_2.1.apk.
		tempPath = cacheDir + "/DalteNix_" + version + ".cache";
		apkPath = cacheDir + "/DalteNix_" + version + ".apk";

		String lastVersion = PrefUtils.getString(context,
				"LAST_DOWNLOAD_VERSION", "");
		// Path of the APK from the previously recorded download, deleted once a new download
		// completes.
		versionedApkPath = cacheDir + "/DalteNix_" + lastVersion + ".apk";
		saveVersion = true;
	}

	/**
	 * @param saveVersion
	 *            是否保存版本号
	 */
	public ApkDownloader(Context context, String downloadUrl, String name,
			boolean saveVersion) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveVersion = saveVersion;

		tempPath = cacheDir + File.separator + name + ".cache";
		// The name is used as given with no suffix added, while the versioned path appends the
		// stored version and ".apk": name "app.apk" with stored "3" gives "app.apk3.apk".
		apkPath = cacheDir + File.separator + name;

		if (saveVersion) {
			String lastVersion = PrefUtils.getString(context,
					"LAST_DOWNLOAD_VERSION", "");
			versionedApkPath = cacheDir + File.separator + name + lastVersion
					+ ".apk";
		}
	}

	private String downloadUrl = "http://apps.sfcdn.org/apk/com.ctbri.youxt.tvbox.d47732c8174216f8129868a14ebea101.apk?response-content-type=application%2fvnd.android.package-archive";
	private boolean saveVersion;
	private Context context;
	String cacheDir = DirectoryManager
			.getDirPath(AppDirectories.downloadKey);

	int totalSize;// 文件总大小
	int downloadedBytes; // 相对上面的大小，也是一个在增长的数值
	File tempFile;// 缓存文件
	File apkFile;
	String tempPath;
	String apkPath;
	String versionedApkPath;

	private ProgressDialog progressDialog;
	private String version;

	public void startDownload() {
		// With no download directory path the call returns without any dialog; mkdir creates only
		// the last directory level.
		if (cacheDir != null) {
			File downloadDir = new File(cacheDir);
			if (!downloadDir.exists()) {
				downloadDir.mkdir();
			}
		}else{
			return;
		}

		apkFile = new File(apkPath);
		// A file already at apkPath is installed directly, skipping the download.
		if (apkFile.exists()) {
			installApk(apkPath);
		} else {
			tempFile = new File(tempPath);

			progressDialog = new ProgressDialog(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在下载安装包，请稍后...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
			progressDialog.incrementProgressBy(1);
			progressDialog.show();
			Log.e("downloadPath", cacheDir);
			// The thread starts only after the dialog exists, since handler messages use
			// progressDialog.
			new DownloadThread().start();
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
			} else {
				Log.i("msg what", String.valueOf(msg.what));
				switch (msg.what) {
				case 0: {
					progressDialog.setMax(100);
				}
					break;
				case 1:
					// Long arithmetic keeps downloadedBytes*100 from overflowing int; 512000 of
					// 2048000 bytes gives 25, and an unknown length (-1) gives 0.
					int progress = totalSize > 0 ? (int) (downloadedBytes * 100L / totalSize) : 0;
					progressDialog.setProgress(progress);
					break;
				case 2:
					// download finished
					progressDialog.setMessage("文件下载完成");
					progressDialog.cancel();
					// The temp file becomes the final APK before installing, so a later
					// startDownload finds it and skips the download.
					tempFile.renameTo(apkFile);

					if (saveVersion) {
						File versionedApkFile = new File(versionedApkPath);
						if (versionedApkFile.exists()) {
							// Skips deletion when the old and new paths match, such as when the
							// same version is downloaded again.
							if (!versionedApkPath.equals(apkPath)) {
								versionedApkFile.delete();
							}
						}

						PrefUtils.putString(context,
								"LAST_DOWNLOAD_VERSION", version);
	
					}
					installApk(apkPath);
					break;
				case -1:
					String error = msg.getData().getString("error");
					progressDialog.setMessage(error);
					// Back closes the dialog of a failed download
					progressDialog.setCancelable(true);
					// 删除临时文件
					if (tempFile.exists()) {
						tempFile.delete();
					}
					break;
				}

			}
			super.handleMessage(msg);
		}
	};

	private void notifyHandler(int state) {
		Message m = new Message();
		m.what = state;
		handler.sendMessage(m);
	}

	public class DownloadThread extends Thread {

		public void run() {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				InputStream is = conn.getInputStream();
				totalSize = conn.getContentLength();
				FileOutputStream fos = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];
				int read;
				downloadedBytes = 0;
				notifyHandler(0);

				// Each 1 KB chunk posts state 1; any exception, including a failed connection,
				// posts -1 instead of 2.
				while ((read = is.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
					downloadedBytes += read;
					notifyHandler(1);
				}

				is.close();
				fos.close();
				notifyHandler(2);
			} catch (Exception e) {
				e.printStackTrace();
				notifyHandler(-1);
			}

		}
	}

	private void installApk(String path) {
		File file = new File(path);
		Intent intent = new Intent();
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
