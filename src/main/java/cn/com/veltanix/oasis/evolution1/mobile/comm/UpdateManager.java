/*
 * Asks the server for the newest build on a background thread, then compares it with the installed
 * versionCode on the main thread. A newer version leads through a notice dialog to a download
 * dialog. That dialog's worker thread streams the file into the external cache, reports progress
 * through the main-thread handler and starts the package installer when the download finishes.
 * mProgress, mDownloadDialog and cancelUpdate are shared between the dialogs and that worker, and
 * the dialogs need a context that can show windows, such as an Activity.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 版本更新：向服务器查询最新版本，比已安装的新时提示下载并安装
 */
public class UpdateManager {
	private final Context context;
	/**
	 * The handler is bound to the main looper so that worker threads can post dialog, toast and
	 * progress updates to it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * This is volatile because the Cancel button sets it on the main thread while the download
	 * thread reads it on every read.
	 */
	private volatile boolean cancelUpdate;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 自动检查：有新版本时提示
	 */
	public void checkUpdate() {
		check(false);
	}

	/**
	 * 手动检查：有新版本时提示，否则告知已是最新版本
	 */
	public void checkUpdate2() {
		check(true);
	}

	private void check(final boolean tellUpToDate) {
		new Thread() {
			public void run() {
				final Map<String, String> info = newestVersion();
				handler.post(new Runnable() {
					public void run() {
						// Example: a server version of 12 against an installed versionCode of 11
						// shows the notice. A null info, from no reply, a bad reply or a failure
						// flag, counts as up to date.
						if (info != null && Integer.parseInt(info.get("version")) > installedVersion()) {
							showNoticeDialog(info);
						} else if (tellUpToDate) {
							Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 服务器上的最新版本信息（version、name、url、size），取不到时为null
	 */
	private Map<String, String> newestVersion() {
		// The address comes from ConfigsParam.IP, so it follows the saved setting once loadConfig
		// has run.
		String result = NetTool.sendTxt("http://" + ConfigsParam.IP + ":8080/wsyy/version");
		try {
			Map<String, Map<String, String>> map = JsonParser.parserToMap(result);
			// Only a head.succflag of "0" counts as success; a reply without a head makes the
			// chained get throw, which the catch turns into null like any other failure.
			return "0".equals(map.get("head").get("succflag")) ? map.get("body") : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int installedVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Returning 0 means any server version above 0 is offered.
			return 0;
		}
	}

	private void showNoticeDialog(final Map<String, String> info) {
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(info);
					}
				}).setNegativeButton(R.string.soft_update_later, null).create().show();
	}

	private void showDownloadDialog(Map<String, String> info) {
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// The flag is reset before each download so that an earlier cancel does not end the new
		// one at once.
		cancelUpdate = false;
		mDownloadDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		download(info);
	}

	private void download(final Map<String, String> info) {
		// The file takes the server's name field as its name, inside the external cache directory.
		final File file = new File(context.getExternalCacheDir(), info.get("name"));
		final long size = Long.parseLong(info.get("size"));
		new Thread() {
			public void run() {
				InputStream is = FileUtil.loadFileFromUrl(info.get("url"));
				if (is == null) {
					handler.post(new Runnable() {
						public void run() {
							mDownloadDialog.dismiss();
							Toast.makeText(context, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// Wrapping the stream lets each read report progress and lets a cancel end the
				// copy, because returning -1 makes fileWriter see the end of the stream.
				final File written = new FileUtil().fileWriter(file.getPath(), new FilterInputStream(is) {
					long count;

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						if (cancelUpdate) {
							return -1;
						}
						int n = super.read(b, off, len);
						if (n > 0) {
							count += n;
							// Example: with a size of 2,000,000 and 500,000 bytes read, progress
							// is 25; max(1, size) keeps a size of 0 from dividing by zero.
							final int progress = (int) (count * 100 / Math.max(1, size));
							handler.post(new Runnable() {
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
						return n;
					}
				});
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						mDownloadDialog.dismiss();
						// A null file from fileWriter is shown as a network error, and a cancelled
						// download is left in place without installing.
						if (written == null) {
							Toast.makeText(context, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						} else if (!cancelUpdate) {
							installApk(file);
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apkfile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
