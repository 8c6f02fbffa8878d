/*
 * Builds the settings screen: it binds views, wires the top-bar back button, shows a fixed version
 * string and attaches a section whose single item starts an update check. It also builds a
 * portrait-comparison switch and two threshold items. Their handlers write straight to the shared
 * CoreModule configuration under the keys photoCard, photoCardThresholdCommon and
 * photoCardThresholdSpecial, which FaceDetectViewModel reads when it compares photos. The
 * photoCard flag is loaded in initVariables and applied to the switch only at the end of
 * initViews, after the switch's listener is attached.
 */
package com.fenvero.runonce.core.system.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.R2;
import com.fenvero.runonce.core.selfupdate.UpdateHelper;
import com.callavex.base.arch.BaseActivity;
import com.callavex.base.arch.wiget.StyledTopBar;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class SettingsActivity extends BaseActivity {

    @BindView(R2.id.top_bar)
    StyledTopBar mTopBar;
    @BindView(R2.id.tv_version)
    TextView mVersion;
    @BindView(R2.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Cached photoCard flag, true when the key is absent; read once in initVariables and used only
     * to set the switch's initial state.
     */
    private boolean mPhotoCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
    }

    @Override
    protected void initVariables() {
        // Must run before initViews, which reads mPhotoCard to set the switch; a missing key
        // counts as enabled.
        mPhotoCard = CoreModule.getInstance().getConfiguration().getBoolean("photoCard", true);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and bind must run before initTopBar,
        // because the bound fields stay null until then.
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        initTopBar();

        mVersion.setText("V1.5.5 for Android");


        // Switch for the photoCard flag; its listener writes every toggle to the configuration at
        // once, so there is no separate save step.
        final QMUICommonListItemView itemPhotoCard = mGroupListView.createItemView("人像比对");
        itemPhotoCard.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemPhotoCard.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new switch state; each branch writes the same value isChecked holds,
                // always passing true as the third argument.
                if (isChecked) {
                    CoreModule.getInstance().getConfiguration().putBoolean("photoCard", true,true);
                } else {
                    CoreModule.getInstance().getConfiguration().putBoolean("photoCard", false,true);
                }
            }
        });
        // The shown text is the stored common threshold, or 80 when unset, printed as a float such
        // as 80.0.
        String thresholdCommon = String.valueOf(CoreModule.getInstance().getConfiguration().getFloat("photoCardThresholdCommon", 80f));
        final QMUICommonListItemView itemPhotoCardThresholdCommon = mGroupListView.createItemView("人像比对普通阈值");
        itemPhotoCardThresholdCommon.setDetailText(thresholdCommon);
        // Threshold items are created but not added to any section
        View.OnClickListener operatePhotoCardThresholdCommon = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder is made on each click, so every dialog starts with an empty field.
                final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(SettingsActivity.this);
                builder.setTitle("请输入阈值")
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEUTRAL, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The input is trimmed; an empty value leaves the dialog open and
                                // saves nothing.
                                String value = builder.getEditText().getText().toString().trim();
                                if (!TextUtils.isEmpty(value)) {
                                    float fValue = Float.parseFloat(value);
                                    // Clamps to the range 0 to 80: typing 95 stores 80.0, so the
                                    // common threshold never goes above its default.
                                    if (fValue > 80f) {
                                        fValue = 80f;
                                    }
                                    if (fValue < 0f) {
                                        fValue = 0f;
                                    }
                                    // Saves the clamped value, then refreshes the item text so the
                                    // screen shows what was stored.
                                    CoreModule.getInstance().getConfiguration().putFloat("photoCardThresholdCommon", fValue,true);
                                    itemPhotoCardThresholdCommon.setDetailText(String.valueOf(fValue));
                                    dialog.dismiss();
                                }

                            }
                        }).create().show();
                // Runs after show(); TYPE_CLASS_NUMBER without the decimal or signed flags asks
                // for plain digits only.
                builder.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        };


        // Stored special threshold, 60 when unset; photoToCardCompare uses it for ages under 15 or
        // over 60.
        String thresholdSpecial = String.valueOf(CoreModule.getInstance().getConfiguration().getFloat("photoCardThresholdSpecial", 60f));
        final QMUICommonListItemView itemPhotoCardThresholdSpecial = mGroupListView.createItemView("人像比对特殊阈值");
        itemPhotoCardThresholdSpecial.setDetailText(thresholdSpecial);

        View.OnClickListener operatePhotoCardThresholdSpecial = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(SettingsActivity.this);
                builder.setTitle("请输入阈值")
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEUTRAL, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                String value = builder.getEditText().getText().toString().trim();
                                if (!TextUtils.isEmpty(value)) {
                                    float fValue = Float.parseFloat(value);
                                    // Clamps to the range 0 to 60: typing 75 stores 60.0.
                                    if (fValue > 60f) {
                                        fValue = 60f;
                                    }
                                    if (fValue < 0f) {
                                        fValue = 0f;
                                    }
                                    // Saved under the special key, which photoToCardCompare reads
                                    // for its age-based threshold.
                                    CoreModule.getInstance().getConfiguration().putFloat("photoCardThresholdSpecial", fValue,true);
                                    itemPhotoCardThresholdCommon.setDetailText(String.valueOf(fValue));
                                    dialog.dismiss();
                                }

                            }
                        }).create().show();
                builder.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        };


        QMUICommonListItemView itemDetectUpdate = mGroupListView.createItemView("检查新版本");
        // The chevron accessory marks this item as one that opens something when tapped.
        itemDetectUpdate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        View.OnClickListener operateDetectGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an update check with this activity as context on every tap, always
                // passing true.
                UpdateHelper.checkUpdate(SettingsActivity.this,true);
            }
        };

        // Builds a section that holds the update item and its click listener, then attaches the
        // section to the group list.
        QMUIGroupListView.newSection(this)
                .addItemView(itemDetectUpdate, operateDetectGroupListener)
                .addTo(mGroupListView);

        // Runs after the listener is attached, so checking the switch here also writes true back
        // to the configuration; when the flag is false, the switch keeps its unchecked default and
        // nothing is written.
        if (mPhotoCard) {
            itemPhotoCard.getSwitch().setChecked(true);
        }

    }


    private void initTopBar() {
        // Back only finishes the activity; nothing is pending, because each handler has already
        // written its value.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Nothing to load here; all shown values are read from the configuration in initVariables and
     * initViews.
     */
    @Override
    protected void loadData() {

    }

}
