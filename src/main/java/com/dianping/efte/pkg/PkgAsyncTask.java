/*
 * Checks for, downloads and installs updates to locally stored HTML packages on a background
 * thread. On first run it unpacks the bundled packages, then posts each installed package's name,
 * version and on-disk checksum to the update URL. It compares the returned config entry by entry
 * and downloads each differing package. It applies each one as a full or patch package into a temp
 * area, then moves them all into place and saves the new config in memory and on disk. Status
 * messages reach the UI thread through publishProgress. A broadcast receiver registered in the
 * constructor sets a shared flag under a lock and is unregistered when the task finishes or is
 * cancelled.
 */
package com.dianping.efte.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.efte.EfteCore;
import com.dianping.efte.util.EfteFileHelper;
import com.dianping.efte.util.EfteLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgAsyncTask extends AsyncTask<Void, String, String>{

    /**
     * Weak so the task does not keep the Context alive; every use must cope with get() returning
     * null.
     */
    private WeakReference<Context> context;
    private PkgFileManager fileManamger;
    /**
     * Lock and flag shared with updateReceiver: the receiver writes updateContinue and notifies
     * one thread waiting on updateSignal.
     */
    private final Object updateSignal = new Object();
    private Boolean updateContinue = false;

    /**
     * The receiver is registered as soon as the task is built, so the task must end through
     * onPostExecute or onCancelled for it to be unregistered.
     */
    public PkgAsyncTask(Context context) {
        this.context = new WeakReference<Context>(context);
        this.fileManamger = PkgFileManager.instance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.efte.html_package_do_update");
        filter.addAction("com.dianping.efte.html_package_cancel_update");
        context.registerReceiver(updateReceiver, filter);
    }

    /**
     * Publishes a (message, "toast") pair that onProgressUpdate handles on the UI thread.
     */
    protected void showToast(String toastString) {
        EfteLog.i(toastString);
        publishProgress(toastString, "toast");
    }
	
	@Override
	protected void onProgressUpdate(String... values) {
        // values[0] is the message and values[1] its kind. "toast" is only logged, "alert" sends
        // the update broadcast, and any other kind is ignored. Nothing happens once the Context
        // has been collected.
        if (values.length > 1 && context.get() != null) {
            if (values[1].equals("toast")) {
                EfteLog.i(values[0]);
            } else if (values[1].equals("alert")) {
                Intent intent = new Intent("com.dianping.efte.html_package_update");
                context.get().sendBroadcast(intent);
            }
        }
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        unRegisterReceiver();
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        unRegisterReceiver();
    }

    /**
     * Exceptions are swallowed, such as the one Android throws when the receiver is not
     * registered.
     */
    private void unRegisterReceiver() {
        if (updateReceiver != null && context.get() != null) {
            try {
                context.get().unregisterReceiver(updateReceiver);
            } catch (Exception e) {}
        }
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A do-update action sets the flag to true and a cancel action sets it to false. Both
            // wake a waiter, so it can read which choice was made.
            if ("com.dianping.efte.html_package_do_update".equals(intent.getAction())) {
                synchronized (updateSignal) {
                    updateContinue = true;
                    updateSignal.notify();
                }
            } else if ("com.dianping.efte.html_package_cancel_update".equals(intent.getAction())) {
                synchronized (updateSignal) {
                    updateContinue = false;
                    updateSignal.notify();
                }
            }

        }
    };

	@Override
	protected String doInBackground(Void... params) {
        // The finally block runs onAppUpdateComplete on every exit, including each early return
        // null below. The method's result is always null.
        try {
            EfteLog.i("package check .....");

            JSONObject lastConfig = null;
            boolean isUnZip = false;
            // Locks the shared file manager so two tasks cannot both find no config and unpack the
            // bundled packages twice. A null config means nothing has been installed yet.
            synchronized (fileManamger) {
                lastConfig = fileManamger.loadLatestConfig();
                if (lastConfig == null) {
                    /**
                     * 第一次加载，解压缩基础模块
                     */
                    fileManamger.unpackLocalPackages();
                    lastConfig = fileManamger.loadLatestConfig();
                    isUnZip = true;

                }
            }

            // The "updated" broadcast is sent only when an unpack happened and a config could be
            // loaded after it.
            if (isUnZip && lastConfig != null) {
                EfteLog.i("package unzip finished");
                Intent intent = new Intent("com.dianping.efte.html_package_updated");
                context.get().sendBroadcast(intent);
                showToast("首次解压模块成功");
            }

            EfteLog.i("package  start check update from " + EfteCore.getInstance().appUpdateUrl());

            // Clears leftovers in the temp directory so they cannot mix with this run's downloads.
            EfteFileHelper.removeDirectory(fileManamger.pkgTmpPath());

            // Builds the installed-package summary keyed by package name. Later lookups use the
            // server config's key, so a package counts as installed only when that key equals its
            // name. Saved entries missing a name, version or checksum are left out. The checksum
            // sent is recomputed from the files on disk, not the saved one.
            JSONObject packageInfoJsonObject = new JSONObject();
            if (lastConfig != null) {
                JSONObject packagesConfig = lastConfig.optJSONObject("packages");
                if (packagesConfig != null) {
                    Iterator<?> it = packagesConfig.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        JSONObject config = packagesConfig.optJSONObject(key);
                        String name = config.optString("name");
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        String latestVersion = config.optString("version");
                        if (TextUtils.isEmpty(latestVersion)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(config.optString("checksum"))) {
                            continue;
                        }
                        String pkgPath = fileManamger.pathOfPkgUnit(name, latestVersion);
                        String localChecksum = fileManamger
                                .checksumOfDir(pkgPath);
                        JSONObject infoOfPackage = new JSONObject();
                        try {
                            infoOfPackage.put("name", name);
                            infoOfPackage.put("version", latestVersion);
                            infoOfPackage.put("checksum", localChecksum);
                            packageInfoJsonObject.put(name, infoOfPackage);
                        } catch (JSONException e) {
                            EfteLog.e(e.getLocalizedMessage());
                        }
                    }
                }
            }

            // Cancellation is checked before each network or file step, so a cancel takes effect
            // before the next costly step.
            if (isCancelled()) {
                return null;
            }

			JSONObject newConfig = null;
            try {
                // requestConfig returns "" on any failure. new JSONObject("") throws
                // JSONException, which leaves newConfig null and ends the task.
                String newConfigString = requestConfig(packageInfoJsonObject);
                newConfig = new JSONObject(newConfigString);
            } catch (JSONException e) {
                EfteLog.e(e.getLocalizedMessage());
            }

            if (isCancelled()) {
                return null;
            }

			if (newConfig == null) {
				return null;
			}

			JSONObject packageConfigs = newConfig.optJSONObject("packages");
			EfteLog.i("package config: " + packageConfigs);
			if (packageConfigs == null) {
				return null;
			}

            // The first pass only decides whether any package differs. An entry missing name,
            // version, zipPath or checksum, or with a type other than "patch" or "full", aborts
            // the whole update. For example, local {version "2", checksum "abc"} against server
            // {"2", "abc"} is skipped, while server version "3" or checksum "abd" sets needUpdate.
            Boolean needUpdate = false;
            Iterator<?> it = packageConfigs.keys();
            while (it.hasNext()) {
                if (isCancelled()) {
                    return null;
                }
                String key = (String) it.next();
                JSONObject packageConfig = packageConfigs.optJSONObject(key);
                String pkgName = packageConfig.optString("name");
                if (TextUtils.isEmpty(pkgName)) {
                    return null;
                }
                String pkgVersion = packageConfig.optString("version");
                if (TextUtils.isEmpty(pkgVersion)) {
                    return null;
                }
                String pkgZipPath = packageConfig.optString("zipPath");
                if (TextUtils.isEmpty(pkgZipPath)) {
                    return null;
                }
                String pkgType = packageConfig.optString("type");
                if (TextUtils.isEmpty(pkgType) || (!"patch".equals(pkgType) && !"full".equals(pkgType))) {
                    return null;
                }
                String pkgChecksum = packageConfig.optString("checksum");
                if (TextUtils.isEmpty(pkgChecksum)) {
                    return null;
                }
                JSONObject localConfig = packageInfoJsonObject.optJSONObject(key);
                if (localConfig != null) {
                    String localVersion = localConfig.optString("version");
                    if (!TextUtils.isEmpty(localVersion)
                            && localVersion.equals(pkgVersion)) {
                        String localChecksum = localConfig.optString("checksum");
                        if (!TextUtils.isEmpty(localChecksum)
                                && localChecksum.equals(pkgChecksum)) {
                            continue;
                        }
                    }
                }
                needUpdate = true;
                break;
            }
            EfteLog.i("package check upate finish.....needUpdate = " + needUpdate);

            if (!needUpdate) {
                return null;
            }

            EfteLog.i("package update start.....");

			// The second pass validates each entry again and installs only the differing ones.
			// localVersion keeps the installed version even when only the checksum differs. It
			// stays null for packages not installed, and patch handling receives it as the base
			// version.
			it = packageConfigs.keys();
			while (it.hasNext()) {

                if (isCancelled()) {
                    return null;
                }

                String key = (String) it.next();
				JSONObject packageConfig = packageConfigs.optJSONObject(key);
				String pkgName = packageConfig.optString("name");
				if (TextUtils.isEmpty(pkgName)) {
					return null;
				}
				String pkgVersion = packageConfig.optString("version");
				if (TextUtils.isEmpty(pkgVersion)) {
					return null;
				}
				String pkgZipPath = packageConfig.optString("zipPath");
				if (TextUtils.isEmpty(pkgZipPath)) {
					return null;
				}
				String pkgType = packageConfig.optString("type");
				if (TextUtils.isEmpty(pkgType) || (!"patch".equals(pkgType) && !"full".equals(pkgType))) {
					return null;
				}
				String pkgChecksum = packageConfig.optString("checksum");
				if (TextUtils.isEmpty(pkgChecksum)) {
					return null;
				}

                JSONObject localConfig = packageInfoJsonObject.optJSONObject(key);
				String localVersion = null;
                if (localConfig != null) {
					localVersion = localConfig.optString("version");
					if (!TextUtils.isEmpty(localVersion)
							&& localVersion.equals(pkgVersion)) {
                        String localChecksum = localConfig.optString("checksum");
                        if (!TextUtils.isEmpty(localChecksum)
                                && localChecksum.equals(pkgChecksum)) {
                            EfteLog.i("[Hybrid patch]hybrid package(" + pkgName + "[" + pkgVersion + "]) no need to update");
                            continue;
                        }
                    }
				}

                if (isCancelled()) {
                    return null;
                }

                // A download, unzip or apply failure shows a message and returns before anything
                // is moved or the new config saved. The old config therefore stays in effect, and
                // the next run retries.
                String zipFilePath = requestZipFile(pkgZipPath, pkgName,
                        pkgVersion, localVersion, pkgType);
                if (TextUtils.isEmpty(zipFilePath)) {
                    String toastString = "模块更新失败，下次启动会重新更新";
                    if (EfteLog.isLoggable(Log.DEBUG)) {
                        toastString = "Patch failed, :-(";
                    }
                    showToast(toastString);
                    return null;
                }

                if (isCancelled()) {
                    return null;
                }

                String tempPkgDir = fileManamger.unzipFile(zipFilePath, pkgName);
                if (TextUtils.isEmpty(tempPkgDir)) {
                    String toastString = "模块更新失败，下次启动会重新更新";
                    if (EfteLog.isLoggable(Log.DEBUG)) {
                        toastString = "Package unzip failed, :-(";
                    }
                    showToast(toastString);
                    return null;
                }

                // The downloaded zip is deleted only after a successful unzip.
                EfteFileHelper.removeFile(zipFilePath);

                if (isCancelled()) {
                    return null;
                }

				// "full" replaces the package from the unzipped directory. "patch" applies the
				// unzipped content on top of localVersion.
				if (pkgType.equals("full")) {
					if (!fileManamger
							.handleFullPackage(tempPkgDir, pkgName, pkgVersion, pkgChecksum)) {
                        String toastString = "模块更新失败，下次启动会重新更新";
                        if (EfteCore.getInstance().isDebug()) {
                            toastString = "Full package unzip failed, :-(";
                        }
                        showToast(toastString);
                        return null;
					}
				} else {
					if (!fileManamger.handlePatchPackage(tempPkgDir, pkgName, pkgVersion, localVersion, pkgChecksum)) {
                        String toastString = "模块更新失败，下次启动会重新更新";
                        if (EfteCore.getInstance().isDebug()) {
                            toastString = "patch package failed, :-(";
                        }
                        showToast(toastString);
                        return null;
                    }
				}
			}

            if (isCancelled()) {
                return null;
            }

			// A negative result keeps the old config and shows a failure message. Zero or more
			// saves newConfig in memory and at pathOfConfig. Only a positive result also
			// broadcasts "updated" and reports success.
			int result = fileManamger.moveTempPkgsToDoc(packageConfigs);

			if (result >= 0) {
				fileManamger.setLatestConfig(newConfig);
				EfteFileHelper.writeString(fileManamger.pathOfConfig(),
						newConfig.toString());
				if (result > 0) {
					Intent intent = new Intent("com.dianping.efte.html_package_updated");
					context.get().sendBroadcast(intent);
                    showToast("模块更新成功");
				}
                if (EfteCore.getInstance().isDebug()) {
				    EfteLog.i("[Hybrid patch]Patch finished");
                }
			} else {
                String toastString = "模块更新失败，下次启动会重新更新";
                if (EfteCore.getInstance().isDebug()) {
                    toastString = "Patch move to doc failed, :-(";
                }
                showToast(toastString);
			}
        } catch (Exception e1) {
            EfteLog.e(e1.getLocalizedMessage());
        } finally {
            EfteCore.getInstance().onAppUpdateComplete();
        }
		return null;
	}

	/**
	 * Joins lines without separators, which suits a JSON body. A null stream gives "". An empty
	 * stream gives null, because the first readLine result is assigned directly.
	 */
	private String readStreamToString(InputStream inputStream) {
		String ret = "";
		if (inputStream == null) {
			return ret;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			ret = br.readLine();
			String line = "";
			while ((line = br.readLine()) != null) {
				ret += line;
			}
		} catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				EfteLog.e(e.getLocalizedMessage());
			}
		}
		return ret;
	}

	/**
	 * Sends {"appName", "packages": the installed summary, "deviceInfo": {"debug"}} as a JSON POST
	 * to appUpdateUrl. Returns the response body on HTTP 200 and "" otherwise.
	 */
	private String requestConfig(JSONObject pkgInfo) {
		JSONObject post = new JSONObject();
		try {
			post.put("appName", EfteCore.getInstance().appName());
			post.put("packages", pkgInfo);
			JSONObject configInfo = new JSONObject();
            configInfo.put("debug", EfteCore.getInstance().isDebug());
			post.put("deviceInfo", configInfo);
		} catch (JSONException e) {
            EfteLog.e(e.getLocalizedMessage());
		}
        EfteLog.i("requestConfig:" + post.toString());

		String postString = post.toString();
		byte[] postData = postString.getBytes();

		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(EfteCore.getInstance().appUpdateUrl());
			urlConn = (HttpURLConnection) url
					.openConnection();
			// Timeout, 5 min
			urlConn.setConnectTimeout(5 * 60 * 1000);
			// 5 * 60 * 1000 = 300000 ms for both connecting and reading.
			urlConn.setReadTimeout(5 * 60 * 1000);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setRequestProperty("Content-Type",
					"application/json");
            if (EfteCore.getInstance().isDebug()) {
			    // Asks intermediaries not to serve a cached config, only in debug builds.
			    urlConn.setRequestProperty("Cache-Control", "no-cache");
            }
			urlConn.setRequestProperty("User-Agent", "Efte/0.1.0");
			urlConn.connect();
			DataOutputStream dos = new DataOutputStream(
					urlConn.getOutputStream());
			dos.write(postData);
			dos.flush();
			dos.close();
			// On any status other than 200 the error body is read, but it is logged only in debug.
			if (urlConn.getResponseCode() == 200) {
				return readStreamToString(urlConn.getInputStream());
			} else {
				String errorString = readStreamToString(urlConn
						.getErrorStream());
                if (EfteCore.getInstance().isDebug()) {
                    EfteLog.e("query config error(" + urlConn.getResponseCode()
                    		+ "), " + errorString);
                }
			}
		} catch (MalformedURLException e) {
            EfteLog.e(e.getLocalizedMessage());
		} catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
		} finally {
			// Disconnects on every path, success or failure.
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return "";
	}

	/**
	 * Downloads a package zip with a GET. On HTTP 200 it hands the stream, Content-Length and the
	 * Content-MD5 header to checkAndSaveTempZipFile and returns the path that call gives back.
	 * Otherwise it returns "".
	 */
	private String requestZipFile(String urlString, String pkgName,
			String pkgVersion, String localVersion, String pkgType) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setConnectTimeout(5 * 60 * 1000);
			urlConn.setReadTimeout(5 * 60 * 1000);
			// request
			urlConn.connect();
			if (urlConn.getResponseCode() == 200) {
				String contentMD5 = urlConn.getHeaderField("content-md5");
				InputStream in = urlConn.getInputStream();
				int contentLength = urlConn.getContentLength();
				// The size is shown in KB, rounded half-up to two places: 1500 bytes gives
				// 1.46484375, shown as 1.46, and 153600 bytes gives 150.0.
				float contentSize = contentLength / (float) 1024;
				BigDecimal b = new BigDecimal(contentSize);
				contentSize = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue();
				String toastString = "";
				// A full package shows only the new version. A patch shows the
				// localVersion->pkgVersion transition.
				if (pkgType.equals("full")) {
					toastString = "下载(" + pkgType + "):" + pkgName + "["
							+ pkgVersion + "] " + contentSize + "k..."; 
				} else {
					toastString = "下载(" + pkgType + "):" + pkgName + "["
                            + localVersion + "->" + pkgVersion + "] "
                            + contentSize + "k..."; 
				}
				showToast("开始" + toastString);

                // Start and finish messages bracket the save, so both appear only when the
                // response was 200.
                String zipFile = fileManamger.checkAndSaveTempZipFile(in,
						contentLength, contentMD5);
                in.close();
                showToast("完成" + toastString);
				return zipFile;
			} else {
				String errorString = readStreamToString(urlConn.getErrorStream());
                if (EfteCore.getInstance().isDebug()) {
                    EfteLog.i("query zip error(" + urlConn.getResponseCode()
                    		+ "), " + errorString);
                }
                urlConn.disconnect();
			}
		} catch (MalformedURLException e) {
            EfteLog.e(e.getLocalizedMessage());
		} catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
		}
		return "";
	}

	
}
