/*
 * Shows a screen of notification and privacy checkboxes, of which only the message-tip one is
 * connected to anything. onCreate fetches the chat options from the easemob EMChatManager and the
 * settings model from HXSDKHelper before initView, because the listener and the initial state both
 * use them. initView binds the nine checkboxes to one shared listener, then sets the tip box from
 * the model's stored message-notification flag. Toggling that box writes the new value to the chat
 * options, pushes them back to EMChatManager and stores it in the model.
 */
package com.welvetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.welvetor.R;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;

/**
 * Class: NotifyPrivacyActivity
 * Description: 我的消息 - 设置
 */
public class NotifyPrivacyActivity extends Activity {

    private ImageView backImageView;
    private CheckBox notify_privacy_praise_checkbox;
    private CheckBox notify_privacy_comment_message_checkbox;
    private CheckBox notify_privacy_community_message_checkbox;
    private CheckBox notify_privacy_activity_message_checkbox;
    private CheckBox notify_privacy_new_friend_checkbox;
    private CheckBox notify_privacy_tips_voice_checkbox;
    private CheckBox privacy_personal_info_checkbox;
    private CheckBox privacy_photo_checkbox;
    private CheckBox privacy_my_checkbox;

    /**
     * Chat options fetched once in onCreate; the listener changes this object and then hands it
     * back to EMChatManager.
     */
    private EMChatOptions chatOptions;
    /**
     * Settings model, cast to DemoHXSDKModel; it supplies the tip box's first state.
     */
    DemoHXSDKModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_privacy);
        chatOptions = EMChatManager.getInstance().getChatOptions();
        // Both objects must exist before initView, because setChecked there can fire the listener,
        // which uses chatOptions.
        model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
        initView();
    }

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyPrivacyActivity.this.finish();
            }
        });
        notify_privacy_praise_checkbox = (CheckBox) findViewById(R.id.notify_privacy_praise_checkbox);
        notify_privacy_comment_message_checkbox = (CheckBox) findViewById(R.id.notify_privacy_comment_message_checkbox);
        notify_privacy_community_message_checkbox = (CheckBox) findViewById(R.id.notify_privacy_community_message_checkbox);
        notify_privacy_activity_message_checkbox = (CheckBox) findViewById(R.id.notify_privacy_activity_message_checkbox);
        notify_privacy_new_friend_checkbox = (CheckBox) findViewById(R.id.notify_privacy_new_friend_checkbox);
        notify_privacy_tips_voice_checkbox = (CheckBox) findViewById(R.id.notify_privacy_tips_voice_checkbox);
        privacy_personal_info_checkbox = (CheckBox) findViewById(R.id.privacy_personal_info_checkbox);
        privacy_photo_checkbox = (CheckBox) findViewById(R.id.privacy_photo_checkbox);
        privacy_my_checkbox = (CheckBox) findViewById(R.id.privacy_my_checkbox);
        // All nine boxes share one listener, which tells them apart by view id.
        notify_privacy_praise_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        notify_privacy_comment_message_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        notify_privacy_community_message_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        notify_privacy_activity_message_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        notify_privacy_new_friend_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        notify_privacy_tips_voice_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        privacy_personal_info_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        privacy_photo_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        privacy_my_checkbox.setOnCheckedChangeListener(onCheckedChangeListener);

        // Listeners are attached before this call, so if the stored flag differs from the layout's
        // starting state, setChecked fires onCheckedChanged and writes the same flag back to the
        // chat options and the model. If the states already match, the listener does not fire.
        if (model.getSettingMsgNotification()) {
            notify_privacy_tips_voice_checkbox.setChecked(true);
        } else {
            notify_privacy_tips_voice_checkbox.setChecked(false);
        }
    }

    private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the tip-voice id has a case; changes to the other eight boxes match nothing,
            // and their state is not saved.
            switch (buttonView.getId()) {
                case R.id.notify_privacy_tips_voice_checkbox:
                    if (isChecked) {
                        chatOptions.setNotificationEnable(true);
                        // setChatOptions receives the changed object after each toggle, and the
                        // model stores the same value so the box is restored from it on the next
                        // visit.
                        EMChatManager.getInstance().setChatOptions(chatOptions);
                        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
                    } else {
                        chatOptions.setNotificationEnable(false);
                        EMChatManager.getInstance().setChatOptions(chatOptions);
                        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(false);
                    }
                    break;
            }
        }
    };
}
