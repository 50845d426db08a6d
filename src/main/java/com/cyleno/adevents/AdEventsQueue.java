/*
 * Moves ad event work onto one background HandlerThread: put and postToServer only post messages,
 * and MessageHandler handles them in order on that thread. An enqueue message serializes the event
 * and adds the line to a DbAdapter. A flush message, when the device is online, takes a batch from
 * the adapter, Base64-encodes it and posts it to the events endpoint with the account id, package
 * name and version code. The DbAdapter is created, first cleaned up and used only inside
 * handleMessage.
 */
package com.cyleno.adevents;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Base64;

import com.cyleno.Configuration;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdEventsQueue {
    private static final String TAG = AdEventsQueue.class.getSimpleName();

    private static AdEventsQueue instance;
    private static int ENQUEUE_EVENTS = 1;
    private static int FLUSH_QUEUE = 2;

    private final Context context;

    /**
     * Cutoff for the cleanup run when the DbAdapter is first created: now minus five days.
     */
    private static final long EVENTS_EXPIRATION_TIME = 5 * DateUtils.DAY_IN_MILLIS;

    private MessageHandler messageHandler;

    private AdEventsQueue(Context context) {
        this.context = context;
        // Messages run one at a time on this thread, so enqueues and flushes never overlap.
        final HandlerThread handlerThread = new HandlerThread("AdEventsHandler");
        handlerThread.start();
        messageHandler = new MessageHandler(handlerThread.getLooper());
    }

    public static AdEventsQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AdEventsQueue(context);
        }
        return instance;
    }

    public void put(final AdEvent adEvent) {
        Message msg = Message.obtain();
        msg.what = ENQUEUE_EVENTS;
        msg.obj = adEvent;
        // Returns at once; the event is stored later on the handler thread, after any messages
        // already queued.
        messageHandler.sendMessage(msg);
    }

    public void postToServer() {
        Message msg = Message.obtain();
        msg.what = FLUSH_QUEUE;
        // A flush posted after some put calls runs after them, so those events are stored before
        // the batch is read.
        messageHandler.sendMessage(msg);
    }

    private class MessageHandler extends Handler {
        private DbAdapter mDbAdapter;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // created lazily on the handler thread
            if (mDbAdapter == null) {
                mDbAdapter = new DbAdapter(context);
                // on first start of the instance remove old events
                mDbAdapter.cleanupEvents(System.currentTimeMillis() - EVENTS_EXPIRATION_TIME);
            }

            // Catches Throwable so that one failed message, such as a DB error, is logged and the
            // handler thread keeps serving later messages.
            try {
                if (msg.what == ENQUEUE_EVENTS) {
                    AdEvent adEvent = (AdEvent) msg.obj;
                    String serialized = adEvent.serialize();
                    Log.d("Queuing adEvent for sending later: " + serialized);
                    mDbAdapter.add(serialized);
                }
                else if (msg.what == FLUSH_QUEUE) {
                    Log.d("Flushing queue due to flush request");
                    sendAllData(mDbAdapter);
                }
                else {
                    Log.e("Unexpected message received by MessageHandler: " + msg);
                }
            }
            catch (Throwable e) {
                Log.e("error: ", e);
            }
        }

        private void sendAllData(DbAdapter dbAdapter) {
            ServerMessage poster = new ServerMessage();
            String[] eventsArray = new String[1];

            // An offline flush returns without touching the DB, so queued events wait for the next
            // flush.
            if (!poster.isOnline(context)) {
                Log.d("Not flushing data to because the device is not connected to the internet.");
                return;
            }

            Log.d("Sending records to server");
            // An array of endpoints lets sendData move on to the next one after an I/O failure;
            // here it holds one.
            eventsArray[0] = Configuration.getInstance().getEventsEndpoint(context);
            sendData(dbAdapter, eventsArray);
        }

        private void sendData(DbAdapter dbAdapter, String[] eventsArray) {
            ServerMessage poster = new ServerMessage();
            String[] data = dbAdapter.generateDataString();

            // generateDataString gives null when there is nothing to send; otherwise index 0 is
            // later handed to cleanupEvents and index 1 is the payload.
            if (data == null) {
                Log.d("Nothing to send.");
                return;
            }

            String rawMessage = data[1];
            String lastId = data[0];

            // Base64 encode the payload
            String encodedData = Base64.encodeToString(rawMessage.getBytes(), Base64.DEFAULT);
            String aid = CyleNo.getAccountId();
            boolean deleteEvents = true;
            // Without an account id from CyleNo.init, nothing is posted and the batch stays in the
            // DB.
            if (!StringUtil.isEmptyOrNull(aid) && !StringUtil.isEmptyOrNull(encodedData)) {
                List<NameValuePair> params = new ArrayList<>(1);
                params.add(new BasicNameValuePair("aid", aid));
                params.add(new BasicNameValuePair("data", encodedData));
                params.add(new BasicNameValuePair("pid", AndroidUtil.getApplicationPackageName(context)));
                params.add(new BasicNameValuePair("pv", String.valueOf(AndroidUtil.getApplicationVersionCode(context))));

                // A response, a null response, an out-of-memory error or a malformed URL each end
                // the loop with the batch marked for deletion; any other IOException clears the
                // flag and tries the next URL. With the single URL used here, an I/O failure keeps
                // the batch for the next flush.
                for (String url : eventsArray) {
                    try {
                        byte[] response = poster.performRequest(url, params);
                        deleteEvents = true;

                        if (response == null) {
                            Log.d("Response was null, unexpected failure posting to " + url + ".");
                        }
                        else {
                            String parsedResponse;
                            try {
                                parsedResponse = new String(response, "UTF-8");
                            }
                            catch (UnsupportedEncodingException e) {
                                throw new RuntimeException("UTF not supported on this platform?", e);
                            }
                            Log.d("Successfully posted to " + url + ": \n" + rawMessage);
                            Log.d("Response was " + parsedResponse);
                        }
                    }
                    catch (OutOfMemoryError e) {
                        Log.e("Out of memory when posting to " + url + ".", e);
                    }
                    catch (MalformedURLException e) {
                        Log.e("Cannot interpret " + url + " as a URL.", e);
                    }
                    catch (IOException e) {
                        Log.e("Cannot post message to " + url + ".", e);
                        deleteEvents = false;
                        // only an I/O failure moves on to the next url
                        continue;
                    }

                    // any other outcome is final for this batch
                    break;
                }

                // The sent batch is cleaned up by its id; when every URL failed with I/O, it is
                // kept.
                if (deleteEvents) {
                    Log.w("Not retrying this batch of events, deleting them from DB.");
                    dbAdapter.cleanupEvents(lastId);
                }
                else {
                    Log.d("Will retry this back of events next time.");
                }
            }
            else {
                Log.debugAssert("Empty encoded data or aid: " + aid);
            }
        }
    }
}
