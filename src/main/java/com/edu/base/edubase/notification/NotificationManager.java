/*
 * Turns notification commands from the RxBus into system notifications. The constructor subscribes
 * on the main thread, and each command is routed by its code. Add builds NotificationBuilderData
 * from the command's data, or from defaults made by createData when the command carries none, and
 * hands it to NotificationBuilder. Cancel removes the notification under the id that its type maps
 * to. The Activity class passed in is the target of the default tap intents.
 */
package com.edu.base.edubase.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 根据事件消息创建NotificationBuilder需要的数据
 */
public final class NotificationManager implements INotificationManager {
    private static final String TAG = "NotificationManager";

    private final NotificationBuilder mBuilder;

    public NotificationManager(NotificationBuilder builder, final Class<?> cls) {
        mBuilder = builder;
        // The Subscription returned here is discarded, so nothing in this class unsubscribes.
        // release only cancels notifications.
        RxBus.getDefault().register(NotificationCommand.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NotificationCommand>() {
                    @Override
                    public void call(NotificationCommand notificationCommand) {
                        onHandlerNotificationCommand(notificationCommand, cls);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "RxBus subscribe error", throwable);
                    }
                });
    }

    private void onHandlerNotificationCommand(NotificationCommand notificationCommand, Class<?> cls) {
        int cmd = notificationCommand.getCmd();
        BaseLog.d(TAG, "onHandlerNotificationCommand :" + cmd);
        // Only add and cancel act here. The update code and any other value fall to default and do
        // nothing.
        switch (cmd) {
            case NotificationCommand.kAddCmd:
                mBuilder.createNotification(createBuilderData(notificationCommand, cls));
                break;
            case NotificationCommand.kCancelCmd:
                // Cancelling goes by id, so cancelling any of the three conversation types removes
                // whatever is shown under NOTIFY_CONVERSATION.
                mBuilder.cancelNotification(getNotifyId(notificationCommand.getType()));
                break;
            default:
                break;
        }
    }

    private NotificationBuilderData createBuilderData(NotificationCommand command, Class<?> cls) {
        // Data sent with the command wins, and defaults are built only when it is null. createData
        // itself returns null for every type except calling and in-conversation.
        NotificationData data = command.getData();
        if (data == null) {
            data = createData(command.getType(), cls);
            return createBuilderData(command, data);
        }

        return createBuilderData(command, data);
    }

    private NotificationBuilderData createBuilderData(NotificationCommand command, NotificationData data) {
        // Null here means no defaults exist for the type. Returning null makes createNotification
        // post nothing.
        if (data == null) {
            return null;
        }
        NotificationBuilderData builderData = null;
        Context context = mBuilder.getContext();
        int type = command.getType();
        // Only three types produce data. kConversationActivityType and kUnknownType leave
        // builderData null, so an add for them shows nothing. For example, type 4 with data gives
        // id NOTIFY_MESSAGE (2), no ticker, and the data's left icon as the large icon.
        switch (type) {
            case NotificationCommand.kCallingConversationActivityType:
                // The content view is left null, and the title and text carry the data's big and
                // small text.
                builderData = new NotificationBuilderData(
                        getNotifyId(type),
                        null,
                        createIntent(context, data)
                );
                builderData.ticker = context.getResources().getString(R.string.notification_ticker_calling);
                builderData.title = data.viewBigText;
                builderData.text = data.viewSmallText;
                builderData.iconResId = R.drawable.call_teacher_icon;
                break;
            case NotificationCommand.kInConversationActivityType:
                builderData = new NotificationBuilderData(
                        getNotifyId(type),
                        null,
                        createIntent(context, data)
                );
                builderData.ticker = context.getResources().getString(R.string.notification_ticker_conversation);
                builderData.title = data.viewBigText;
                builderData.text = data.viewSmallText;
                builderData.iconResId = R.drawable.call_teacher_icon;
                break;
            case NotificationCommand.kMessageNotification:
                builderData = new NotificationBuilderData(
                        getNotifyId(type),
                        null,
                        createIntent(context, data));
                builderData.title = data.viewBigText;
                builderData.text = data.viewSmallText;
                // The message type takes its large icon from the data, whereas both call types
                // always use the fixed call icon.
                builderData.iconResId = data.viewLeftIconResId;
                break;
        }
        return builderData;
    }

    /**
     * Icons are set only for positive resource ids, so 0 keeps the layout's own image. The right
     * icon's visibility flag applies only when a right icon id is given.
     */
    private RemoteViews createRemoteViews(Context context, NotificationData data) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), data.viewLayoutResId);
        remoteViews.setTextViewText(R.id.big_text, data.viewBigText);
        remoteViews.setTextViewText(R.id.small_text, data.viewSmallText);
        if (data.viewLeftIconResId > 0) {
            remoteViews.setImageViewResource(R.id.big_icon, data.viewLeftIconResId);
        }
        if (data.viewRightIconResId > 0) {
            remoteViews.setImageViewResource(R.id.right_bottom_icon, data.viewRightIconResId);
            remoteViews.setViewVisibility(R.id.right_bottom_icon, data.viewRightIconVisible ? View.VISIBLE : View.INVISIBLE);
        }
        return remoteViews;
    }

    @Override
    public NotificationData createData(int type, Class<?> cls) {
        NotificationData data = null;
        Context context = mBuilder.getContext();
        switch (type) {
            case NotificationCommand.kCallingConversationActivityType:
                data = new NotificationData();
                data.viewLayoutResId = R.layout.custom_notification;
                data.viewLeftIconResId = R.drawable.call_teacher_icon;
                data.viewRightIconResId = R.drawable.student_in;
                data.viewBigText = context.getResources().getString(R.string.notification_ticker_calling);

                data.pendingIntent = new Intent(context, cls);
                data.pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                data.pendingIntent.putExtra("OnlyWakeActivity", true);
                break;
            case NotificationCommand.kInConversationActivityType:
                data = new NotificationData();
                data.viewLayoutResId = R.layout.custom_notification;
                data.viewRightIconResId = R.drawable.student_in;
                data.viewBigText = context.getResources().getString(R.string.notification_in_conversation);

                data.pendingIntent = new Intent(context, cls);
                data.pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                data.pendingIntent.putExtra("OnlyWakeActivity", true);
                break;
        }

        return data;
    }

    private PendingIntent createIntent(Context context, NotificationData data) {
        // FLAG_UPDATE_CURRENT makes a later intent with the same request code and target replace
        // the extras of an earlier one, instead of creating a second PendingIntent. Both defaults
        // leave the request code at 0.
        return PendingIntent.getActivity(
                context,
                data.pendingRequestCode,
                data.pendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Maps a notification type to its system id. The three conversation types share 1 and messages
     * use 2. Any other type gives 0, which createNotification treats as nothing to post.
     */
    private int getNotifyId(int type) {
        switch (type) {
            case NotificationCommand.kCallingConversationActivityType:
            case NotificationCommand.kInConversationActivityType:
            case NotificationCommand.kConversationActivityType:
                return NotificationBuilder.NOTIFY_CONVERSATION;
            case NotificationCommand.kMessageNotification:
                return NotificationBuilder.NOTIFY_MESSAGE;
            default:
                return 0;
        }
    }

    public void release() {
        // Cancels all of the app's notifications but leaves the bus subscription made in the
        // constructor in place.
        mBuilder.cancelNotification();
    }
}
