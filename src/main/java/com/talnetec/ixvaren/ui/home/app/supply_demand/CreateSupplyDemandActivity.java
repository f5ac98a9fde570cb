/*
 * Lets the user compose a supply or demand post: pick a type in a picker activity, enter text,
 * attach up to 9 local images, then send from the header's right button. The 'action' extra
 * decides the type list, the title, which picker opens and whether the post is SUPPLY or DEMAND.
 * Image selections come back over EventBus and are drawn as deletable thumbnails from
 * addedTempImagelist. Sending checks the input, then in a BizDataAsyncTask uploads each image,
 * joins the returned attachments into a JSON array and publishes; on success it posts an
 * OnPostCreateOneSupplyOrDemandEvent and closes.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.SupplyDemandBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostCreateOneSupplyOrDemandEvent;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.ChooseErShouTypeActivity;
import com.talnetec.ixvaren.ui.model.AddedAttachment;
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateSupplyDemandActivity extends BaseHeaderActivity {
    private TextView tvType;
    private EditText edtContent;
    private LinearLayout llAddedImageContainer;
    /**
     * Stays null until a type is picked in onActivityResult, and publishing is refused while it is
     * null.
     */
    private SupplyDemand.SupplyDemandCategory category;
    private BizDataAsyncTask<SupplyDemand> task;
    /**
     * Intent extra 'action': 53 selects the er_shou_shang_pin list, the supply_info title,
     * ChooseErShouTypeActivity and the SUPPLY type, 54 selects the supply_demand_type list and
     * demand_info title, and any value other than 53 publishes as DEMAND.
     */
    private int action;
    private String[] typeNames;
    /**
     * Local images chosen by the user; each multi-select result replaces the list outright, and
     * delete buttons remove entries from it.
     */
    private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
    /**
     * Attachments returned by uploading the images in addedTempImagelist, filled only while
     * publishing and serialized by genPicJosnStr.
     */
    private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
    /**
     * Id returned by the last selectImageMultiple call, compared against incoming selection events
     * so that results for other requesters are ignored.
     */
    private long requesterId;
    private File curCameraImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_supply_demand);
        setHeaderRightTextRes(R.string.send);
        init();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    private void init() {
        action = getIntent().getIntExtra("action", -1);
        // The names are loaded up front because onActivityResult indexes typeNames with the row
        // the picker returns.
        if (action == 53) {
            typeNames = getResources().getStringArray(R.array.er_shou_shang_pin);
        } else if (action == 54) {
            typeNames = getResources().getStringArray(R.array.supply_demand_type);
        }

        tvType = (TextView) findViewById(R.id.tv_type);
        edtContent = (EditText) findViewById(R.id.edt_content);
        llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);

        LinearLayout llType = (LinearLayout) findViewById(R.id.ll_type);
        TextView tvAddImageFromLocal = (TextView) findViewById(R.id.tv_add_image_from_local);

        tvAddImageFromLocal.setOnClickListener(this);
        llType.setOnClickListener(this);


        action = getIntent().getIntExtra("action", -1);
        if (action == 53) {
            setHeaderCenterTextRes(R.string.supply_info);
        } else if (action == 54) {
            setHeaderCenterTextRes(R.string.demand_info);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        publish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_type:
                if (action == 53) {
                    Intent intent = new Intent(this, ChooseErShouTypeActivity.class);
                    // Both pickers use request code 17, which onActivityResult checks together
                    // with result code 36.
                    startActivityForResult(intent, 17);
                } else if (action == 54) {
                    Intent intent = new Intent(this, ChooseSupplyDemandTypeActivity.class);
                    startActivityForResult(intent, 17);
                }
                break;

            case R.id.tv_add_image_from_local:
                if (canAddedMoreImages()) {
                    // The current selection is passed in, and the result comes back later as an
                    // OnSelectImageMultipleEvent rather than through onActivityResult.
                    requesterId = SelectImageUtil.selectImageMultiple(this, addedTempImagelist);
                }
                break;


        }

        // Runs after every click that reaches this method, so the keyboard is dismissed when a
        // picker opens.
        SoftInputUtil.hideSoftKeyboard(edtContent);
    }


    private boolean canAddedMoreImages() {
        // With 9 or more images the picker is not opened, and the pic_count_out_range message is
        // shown instead.
        if(addedTempImagelist.size() >= 9) {
            App.Logger.t(this, R.string.pic_count_out_range);
            return false;
        } else {
            return true;
        }
    }

    private void setOneSelectedImage(final IImage image) {
        // Appends one thumbnail without rebuilding the container and adds the image to the
        // selection; its delete button undoes both.
        final View view = View.inflate(this, R.layout.item_added_image, null);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

        // Decodes a compressed bitmap from the file on disk and crops it with ImageZoomUtil for
        // the 98 dp square tile.
        Bitmap bm = Compress.compressPictureToBitmap(App.getAppContext(), new File(image.getRealPath()));

        ivImage.setImageBitmap(ImageZoomUtil.clipImage(bm));

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llAddedImageContainer.removeView(view);
                addedTempImagelist.remove(image);
                if(addedTempImagelist.size() == 0) {
                    llAddedImageContainer.setVisibility(View.GONE);
                }
            }
        });

        llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));

        addedTempImagelist.add(image);
        llAddedImageContainer.setVisibility(View.VISIBLE);
    }


    private void setSelectedImageList() {
        // Rebuilds every tile from addedTempImagelist, and clearing first keeps old tiles from
        // staying when a new selection replaces the list.
        llAddedImageContainer.removeAllViews();//所有先清空

        if (addedTempImagelist.size() == 0) {
            return;
        }

        for (final IImage imageInFolder : addedTempImagelist) {
            final View view = View.inflate(this, R.layout.item_added_image, null);

            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

            Bitmap bm = Compress.compressPictureToBitmap(App.getAppContext(), new File(imageInFolder.getRealPath()));

            ivImage.setImageBitmap(ImageZoomUtil.clipImage(bm));

            // Each listener captures its own view and image, so deleting one tile leaves the other
            // tiles working; the container is hidden once the last image is removed.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    addedTempImagelist.remove(imageInFolder);
                    if (addedTempImagelist.size() == 0) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }
            });

            llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
        }

        if (addedTempImagelist.size() > 0) {
            llAddedImageContainer.setVisibility(View.VISIBLE);
        } else {
            llAddedImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Joins each attachment's getJsonString() with commas inside brackets: for attachments A and B
     * the loop builds "[A,B," and dropping the last character gives "[A,B]", while an empty list
     * gives "[]". Fragments go in verbatim, so each must already be a valid JSON value.
     */
    private String genPicJosnStr() {
        String result = null;

        if (addedImageList == null || addedImageList.size() == 0) {
            result = "[]";
            return result;
        }

        result = "[";
        for (AddedAttachment attachment : addedImageList) {
            result += attachment.getJsonString() + ",";
        }

        result = (String) result.subSequence(0, result.length() - 1);
        result += "]";

        return result;
    }

    /**
     * Variant of the publish flow that keeps its task in the task field for onDestroy to cancel;
     * it has no network check and tests the content without trimming.
     */
    protected void publish1() {
        if (category == null) {
            App.Logger.t(this, R.string.please_choose_type);
            return;
        }

        if (StringUtil.isEmpty(edtContent.getText().toString())) {
            App.Logger.t(this, R.string.please_input_content);
            edtContent.requestFocus();
            return;
        }

        task = new BizDataAsyncTask<SupplyDemand>(getSimpleLoadingView()) {

            @Override
            protected SupplyDemand doExecute() throws ZYException,
                    BizFailure {

            	SupplyDemand.SupplyDemandType type = (action == 53) ? SupplyDemand.SupplyDemandType.SUPPLY
                        : SupplyDemand.SupplyDemandType.DEMAND;

            	for(IImage iImage : addedTempImagelist) {
            		AddedAttachment attach = WeiboBiz.uploadPic(new File(iImage.getRealPath()));
            		addedImageList.add(attach);
            	}


                return SupplyDemandBiz.publish(category, type,
                        edtContent.getText().toString(), genPicJosnStr(), "[]");
            }

            @Override
            protected void onExecuteSucceeded(SupplyDemand sd) {
                EventBus.getDefault().post(
                        new OnPostCreateOneSupplyOrDemandEvent(sd));
                finish();
            }

        };
        task.execute();

    }

    /**
     * Checks run in this order: network, chosen type, non-blank content; the first one that fails
     * shows its message, and nothing is sent.
     */
    private void publish() {
        if (!NetworkDetector.isNetworkAvailable(this)) {
            App.Logger.t(this, R.string.network_not_available);
            return;
        }


        if (category == null) {
            App.Logger.t(this, R.string.please_choose_type);
            return;
        }

        // Trimmed only for the check, so text of just spaces is rejected, but the untrimmed text
        // is what gets published.
        if (StringUtil.isEmpty(edtContent.getText().toString().trim())) {
            App.Logger.t(this, R.string.please_input_content);
            edtContent.requestFocus();
            return;
        }

        new BizDataAsyncTask<SupplyDemand>(getSimpleLoadingView()) {

            @Override
            protected SupplyDemand doExecute() throws ZYException,
                    BizFailure {

                SupplyDemand.SupplyDemandType type = (action == 53) ? SupplyDemand.SupplyDemandType.SUPPLY
                        : SupplyDemand.SupplyDemandType.DEMAND;

                // Clearing first means a repeated publish uploads the current selection again
                // without stacking attachments left from an earlier attempt. Images upload one at
                // a time in list order, and if an upload throws, SupplyDemandBiz.publish is never
                // reached.
                addedImageList.clear();
                for (IImage iImage : addedTempImagelist) {
                    AddedAttachment attach = WeiboBiz.uploadPic(new File(iImage.getRealPath()));
                    addedImageList.add(attach);
                }


                // The picture JSON comes from the attachments uploaded just above, and the last
                // argument is always the literal empty array "[]".
                return SupplyDemandBiz.publish(category, type,
                        edtContent.getText().toString(), genPicJosnStr(), "[]");
            }

            @Override
            protected void onExecuteSucceeded(SupplyDemand sd) {
                // On success the new item is broadcast over EventBus for subscribers elsewhere,
                // then this screen closes.
                EventBus.getDefault().post(
                        new OnPostCreateOneSupplyOrDemandEvent(sd));
                finish();
            }

        }.execute();
    }

    /**
     * Builds local-file AttachPic entries by prefixing each image's real path with
     * LoadImageUtil.PREFIX_FILE, passing that same URL for all three constructor arguments.
     */
    protected ArrayList<AttachPic> genMemAttachPics() {
        ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
        for (IImage imageBucket : addedTempImagelist) {
            String MemImgUrl = LoadImageUtil.PREFIX_FILE
                    + imageBucket.getRealPath();
            AttachPic attachPic = new AttachPic(MemImgUrl, MemImgUrl, MemImgUrl);
            pics.add(attachPic);
        }
        return pics;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the type pickers' reply, request 17 with result 36, is handled: 'index' is the
        // chosen row of typeNames, which is shown and then mapped to a category value.
        if (requestCode == 17 && resultCode == 36) {
            int result = data.getIntExtra("index", -1);
            tvType.setText(typeNames[result]);
            // For action 53, index 3 maps to category value 3, and any other index i maps to i + 4
            // (index 0 gives 4, index 5 gives 9); for other actions, index i maps to i + 1, so
            // index 2 gives 3.
            if (action == 53) {
                if(result == 3) {
                    category = SupplyDemand.SupplyDemandCategory.getTypeByVal(result);
                } else{
                    result++;
                    result += 3;
                    category = SupplyDemand.SupplyDemandCategory.getTypeByVal(result);
                }
            } else {
                result++;
                category = SupplyDemand.SupplyDemandCategory
                        .getTypeByVal(result);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task held in the task field, which only publish1 assigns, passing true.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the content box is non-empty, and spaces count because
        // the text is not trimmed; OK closes without saving, an empty box closes at once, and
        // selected images alone never trigger the prompt.
        String content = edtContent.getText().toString();
        if (!StringUtil.isEmpty(content)) {
            new PromptOkCancel(this) {

                @Override
                protected void onOk() {
                    finish();
                }

            }.show(R.string.prompt, R.string.confirm_abort_edit);
        } else {
            finish();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // 多图片选择
    // ////////////////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent ev) {
        // Runs on the main thread because it rebuilds views, and the event's list replaces the
        // selection outright so the tiles match exactly what the event carries.
        if (requesterId == ev.getRequesterId()) { // 判断是否是本次请求的结果
            addedTempImagelist = ev.getImageList();
            setSelectedImageList();
        }
    }

}
