/*
 * Hidden options menu: after a quick run of touch events on a given view, it opens a list dialog.
 * The dialog either switches the stored server environment and ends the session, or shows build
 * and device details. setView must be called first, because it stores the view and installs the
 * touch listener. That listener shares the endTime and count fields across events. onEvent reads
 * the stored view's context for its dialogs and preferences.
 */
package com.valravia.education.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valravia.education.teacherqa.AppContext;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;

public class EasterEggHandler {

    private View easterView;
    /**
     * Time of the previous touch event in milliseconds; starting at 0 means the first touch always
     * resets count.
     */
    private long endTime;
    private int count;

    public void setView(View easterView) {
        this.easterView = easterView;
        easterView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every MotionEvent counts, not just taps, so a tap's down and up events add two.
                // A gap under one second extends the run, and a longer gap restarts it at 0.
                long startTime = System.currentTimeMillis();
                if (startTime - endTime < 1000) {
                    count++;
                } else {
                    count = 0;
                }
                // Starting from 0, it takes nine more events, each within a second of the last, to
                // reach 9; count is reset first so the next run starts over.
                if (count >= 9) {
                    count = 0;
                    onEvent();
                }
                endTime = System.currentTimeMillis();
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void onEvent() {
        String[] list = {"official", "beta", "debug", "Show App Information"};
        new ListDialog(easterView.getContext(), 0).setTitleText("Options").setList
                (list)
                .setConfirmClickListener(new ListDialog
                        .OnClickListener() {
                    @Override
                    public void onClick(ListDialog listDialog, int position) {
                        // Positions 0 to 2 are stored directly as the ENVIRNMENT_TYPE value, so
                        // reordering the first three list entries changes which value each one
                        // saves; position 3 shows the information dialog.
                        if (position < 3) {
                            // commit writes synchronously, so the new setting is saved before
                            // logoff and the exit broadcast start.
                            easterView.getContext().getSharedPreferences("app_setting", Context
                                    .MODE_PRIVATE).edit()
                                    .putInt("ENVIRNMENT_TYPE", position).commit();
                            AppContext.getInstance().onLogoff(false);
                            // The exit broadcast goes out two seconds after onLogoff is called,
                            // not at the same moment.
                            AppContext.getInstance().handler.postDelayed(new Runnable() {
                                public void run() {
                                    AppContext.getBroadcast().sendBroadcast("ACTION_EXIT", Const.NOTIFY_TYPE.TYPE_DEFAULT);
                                }
                            }, 2000);
                        } else {
                            // Collects environment, version, hosts, channel, screen metrics and
                            // device identifiers into one newline-separated text, with blank lines
                            // splitting it into groups.
                            StringBuffer sb = new StringBuffer();
                            sb
                                    .append("Envirnment:" + AppConfig.getEnvirnmentName()).append
                                    ("\n");
                            sb
                                    .append("VersionName:" + AppConfig.APP_VERSION_NAME).append
                                    ("\n");
                            sb
                                    .append("VersionCode:" + AppConfig.APP_VERSION_CODE).append
                                    ("\n\n");
                            sb
                                    .append("Host:" + UrlConstainer.getApiHost()).append
                                    ("\n");
                            sb
                                    .append("mHost:" + UrlConstainer.getMHost()).append
                                    ("\n\n");
                            sb
                                    .append("Channel:" + AppConfig.APP_CHANNEL).append
                                    ("\n");
                            sb
                                    .append("Screen(W/H/D):" + AppConfig.screenWidth + "/" + AppConfig
                                            .screenHeight + "/" + AppConfig.screenDensity).append
                                    ("\n");
                            sb
                                    .append("Mac:" + DeviceInfo.MAC).append("\n");
                            sb
                                    .append("Mobile:" + DeviceInfo.MOBILE).append("\n");
                            new AlertDialog(easterView.getContext(), 0)
                                    .setTitleText
                                            ("Application Information").setContentText(sb.toString()).show();
                        }
                    }
                })
                .show();
    }
}
