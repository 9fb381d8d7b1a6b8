/*
 * Handles OneSignal notifications on arrival by opening an activity chosen from the notification's
 * additional data. The "type" field picks the target. Video and template payloads are parsed from
 * the whole data object with Gson and passed as the "videodatalist" extra; follow opens the splash
 * screen, and other types open nothing. Every intent is started from the application context, so
 * each carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.dp.status.video.utils;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.SplashActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.google.gson.reflect.TypeToken;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationServiceExtension implements INotificationServiceExtension {

    /**
     * Starts the activity at the moment the notification is received, not when it is tapped; the
     * event itself is never modified here.
     */
    @Override
    public void onNotificationReceived(@NonNull INotificationReceivedEvent event) {

        Intent intent;
        JSONObject dataOb = event.getNotification().getAdditionalData();
        if (dataOb != null) {
            try {
                if (dataOb.has("type")) {
                    if (dataOb.getString("type").equals("video")) {
                        Type videoType = new TypeToken<VideoModel>() {
                        }.getType();
                        // The entire additional-data JSON, including the type key, is handed to
                        // Gson, so the payload's other keys are what fill the model.
                        VideoModel videoModel = AppUtils.getGson().fromJson(dataOb.toString(), videoType);
                        intent = new Intent(DpAndVideoStatusApp.getAppContext(), VideoPlayViewPagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("videodatalist", videoModel);
                    } else if (dataOb.getString("type").equals("template")) {
                        Type templateType = new TypeToken<TemplateVideoModel>() {
                        }.getType();
                        TemplateVideoModel videoModel = AppUtils.getGson().fromJson(dataOb.toString(), templateType);
                        intent = new Intent(DpAndVideoStatusApp.getAppContext(), ThemeVideoPlayViewPagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("videodatalist", videoModel);
                    } else if (dataOb.getString("type").equals("follow")) {
                        intent = new Intent(DpAndVideoStatusApp.getAppContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent = null;
                    }
                    // unknown types open nothing
                    if (intent != null) {
                        // isFromNotification is true only when isInForeground is false at the
                        // moment of receipt.
                        if (DpAndVideoStatusApp.isInForeground) {
                            intent.putExtra("isFromNotification", false);
                        } else {
                            intent.putExtra("isFromNotification", true);
                        }
                        DpAndVideoStatusApp.getAppContext().startActivity(intent);
                    }
                } else {
                    // Data without a type key always opens the splash screen, even in the
                    // foreground, and carries no isFromNotification extra.
                    intent = new Intent(DpAndVideoStatusApp.getAppContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DpAndVideoStatusApp.getAppContext().startActivity(intent);
                }
            } catch (JSONException e) {
                // On a JSON failure the trace is printed and no activity is started.
                e.printStackTrace();
            }
        } else {
            // With no additional data at all, the splash screen opens only when the app is in the
            // background.
            if (!DpAndVideoStatusApp.isInForeground) {
                intent = new Intent(DpAndVideoStatusApp.getAppContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DpAndVideoStatusApp.getAppContext().startActivity(intent);
            }
        }
    }

}
