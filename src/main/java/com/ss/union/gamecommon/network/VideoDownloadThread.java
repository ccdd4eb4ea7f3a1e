/*
 * Runs on its own thread to save a list of cross-promotion items and fetch their videos one by one
 * into the local video cache. run() first replaces the stored items through recordDao, then calls
 * downloadVideo() for each item. A cached file is reused only when the store already marks that
 * item as downloaded. Otherwise the video is refetched with the shared HttpClient and the file
 * path is recorded afterwards.
 */
package com.ss.union.gamecommon.network;

import android.util.Log;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;
import com.ss.union.okio.BufferedSink;
import com.ss.union.okio.BufferedSource;
import com.ss.union.okio.Okio;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.cache.VideoCache;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class VideoDownloadThread extends Thread {
   private final List<CrossPromotion> items;
   private LogDatabase recordDao;

   VideoDownloadThread(List<CrossPromotion> items) {
      super("DownloadThread");
      this.items = items;
      SdkManager sdkManager = SdkManager.getInstance();
      // The store is looked up on the thread that creates the object, before start().
      this.recordDao = CrossPromotionStore.getInstance(sdkManager.getContext());
   }

   public static void startDownload(List<CrossPromotion> items) {
      VideoDownloadThread thread = new VideoDownloadThread(items);
      thread.start();
   }

   @Override
   public void run() {
      DebugLog.log("LightGameLog", "run() : video download thread  start; current thread " + Thread.currentThread().getName());
      // An empty list skips storing, downloading and the end log.
      if(!this.items.isEmpty()) {
         if(this.recordDao != null) {
            this.recordDao.replaceCrossPromotions(this.items);
         }

         // Downloads are sequential, so a slow item delays every later one.
         Iterator<CrossPromotion> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            CrossPromotion item = iterator.next();
            this.downloadVideo(item.getVideoUrl(), item.getId());
         }

         DebugLog.log("LightGameLog", "run() : video download thread  end; current thread " + Thread.currentThread().getName());
      }
   }

   private void downloadVideo(String url, int recId) {
      DebugLog.log("LightGameLog", "handleVideoDownload(): start download; " + "rec_id" + recId);
      EventLogger.logDebugEvent("cross_promotion", "material_download_start", null);
      BufferedSource source = null;
      BufferedSink sink = null;
      File file = VideoCache.getVideoFile(SdkManager.getInstance().getContext(), url, recId);
      if(file == null) {
         return;
      } else {
         // An existing file with no recorded download is treated as left over from an unfinished
         // attempt and deleted before refetching.
         if(file.exists()) {
            int count = this.recordDao.countVideoDownloaded(recId);
            DebugLog.log("LightGameLog", "handleVideoDownload(): query video download ; " + "rec_id" + recId + " count =" + count);
            if(count > 0) {
               return;
            }

            file.delete();
         }

         OkHttpClient client = HttpClient.getInstance().getClient();
         Request request = (new Request.Builder()).url(url).build();

         try {
            Response response = client.newCall(request).execute();
            // The source is taken before the status check so the finally block also closes the
            // body when the status is not successful.
            source = response.body().source();
            if (!response.isSuccessful()) {
               throw new IOException("video download failed: HTTP " + response.code());
            }
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
            sink.flush();
         } catch (Throwable e) {
            // Any failure returns before updateVideoDownload(), so the item stays unrecorded and
            // its partial file is deleted the next time it is processed.
            DebugLog.log("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(e));
            return;
         } finally {
            if(sink != null) {
               try {
                  sink.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if(source != null) {
               try {
                  source.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

         }

         DebugLog.log("LightGameLog", "handleVideoDownload(): download suc, rec_id=" + recId + " file =" + file.getName());
         // Recorded only after the file has been fully written and flushed, which lets the
         // existing-file check above skip it later.
         int number = this.recordDao.updateVideoDownload(recId, true, file.getAbsolutePath());
         DebugLog.log("LightGameLog", "updateDownloadStatus(): the number of rows affected is " + number);
         EventLogger.logDebugEvent("cross_promotion", "material_download_finish", null);
      }

   }
}
