/*
 * Shows a form for creating a new asset or editing an existing one, chosen by whether an Asset
 * arrives in the launching Intent. Department, integrator, area and building are picked from
 * server lists that are fetched on first use and then cached, with integrators keyed by department
 * and buildings by area. Pictures come from a multi-image selector event and a single video from
 * record or select screens. On save, local pictures are uploaded first, pictures and video are
 * joined into one JSON attachment string, and the create or update call runs with the form's
 * values.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AssetsManageBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.UpdateAssetEvent;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.ixvaren.util.ui.video.VideoInFolder;
import com.talnetec.ixvaren.util.ui.video.VideoRecordActivity;
import com.talnetec.ixvaren.util.ui.video.VideoSelectActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssetCreateActivity extends BaseHeaderActivity {
    private final String EMPTY = "";
    /**
     * Holds the chosen department; kept non-null so the choose listeners can call equals on it
     * directly.
     */
    private String dept = EMPTY;
    private String integrator = EMPTY;
    private String area = EMPTY;
    private String building = EMPTY;
    /**
     * Area names from the server, left null until the first fetch so a click knows whether to load
     * or just show the dialog.
     */
    private String[] areaArray;
    private String[] deptArray = null;
    //键是管理部门，值是承包商
    private HashMap<String, String[]> integratorMap = new HashMap<String, String[]>();
    //键是区域，值是楼号
    private HashMap<String, String[]> buildingMap = new HashMap<String, String[]>();
    /**
     * Serial number shown in edtSn, taken from the asset when editing or from the "key_string"
     * extra when creating.
     */
    private String sn;
    /**
     * Non-null means edit mode: it selects update() over create() and the header texts, and
     * supplies the record id and existing pictures.
     */
    private Asset asset;
    /**
     * Search option received on create and handed back to AssetListActivity after a successful
     * create.
     */
    private AssetSearchOption so;
    /**
     * Formats service dates for display only, as year:month:day separated by colons; the saved
     * values come from the calendars.
     */
    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy:MM:dd");
    /**
     * Service start and end; only their date fields change after init, and both are sent as
     * seconds since the epoch.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;
    private EditText edtRemark;
    private EditText edtAliasRemark;
    private EditText edtSn;
    private EditText edtModel;
    private EditText edtDetailLocation;
    private EditText edtIntegrator;
    private TextView tvServiceStartTime;
    private TextView tvServiceEndTime;
    private ImageView ivVideo;
    private ImageView ivDelVideo;
    private RelativeLayout rlVideo;
    private RelativeLayout.LayoutParams lp;
    /**
     * The one attached video, or null when none; setOrUpdateVideoView draws the add icon or a
     * thumbnail from it.
     */
    private AttachVideo videoFile;
    private GridView gvImage;
    private AssetAttachPicAdapter adapter;
    /**
     * Backs the picture grid: existing pictures of the edited asset first, then one entry per
     * selected local image.
     */
    private ArrayList<AttachPic> attachImageList = new ArrayList<AttachPic>();
    private TextView tvDept;
    private TextView tvArea;
    private TextView tvBuilding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_create);
        Intent it = getIntent();
        // A present "asset_obj" extra switches the screen to edit mode and pre-fills it from that
        // asset.
        asset = (Asset) it.getSerializableExtra("asset_obj");
        if (asset != null) {
            sn = asset.getSn();
            // Existing pictures are copied into the grid list so they show before any new
            // selection.
            attachImageList.addAll(asset.getAttachPicList());
            setHeaderCenterTextRes(R.string.asset_edit);
            setHeaderRightTextRes(R.string.save);
        } else {
            sn = it.getStringExtra("key_string");
            so = (AssetSearchOption) it.getSerializableExtra("asset_search_option");
            setHeaderCenterTextRes(R.string.asset_creat);
            setHeaderRightTextRes(R.string.create);
        }
        // init reads the mode fields set above, so it must run after them.
        init();
    }

    private void init() {
        tvDept = (TextView) findViewById(R.id.tv_ssbm);
        edtIntegrator = (EditText) findViewById(R.id.edt_integrator);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvBuilding = (TextView) findViewById(R.id.tv_building);
        edtDetailLocation = (EditText) findViewById(R.id.edt_detail_location);
        edtRemark = (EditText) findViewById(R.id.edt_remark);
        edtAliasRemark = (EditText) findViewById(R.id.edt_alias_remark);
        edtModel = (EditText) findViewById(R.id.edt_model);
        edtSn = (EditText) findViewById(R.id.edt_sn);
        tvServiceStartTime = (TextView) findViewById(R.id.tv_service_start);
        tvServiceEndTime = (TextView) findViewById(R.id.tv_service_end);
        gvImage = (GridView) findViewById(R.id.gv_image);
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivDelVideo = (ImageView) findViewById(R.id.iv_del_video);
        // Three tiles per row with four margins around them; for example a 1080 px screen and a 30
        // px margin give (1080 - 120) / 3 = 320 px square tiles.
        int width = (App.getScreenWidth() - getResources()
                .getDimensionPixelSize(R.dimen.common_margin) * 4) / 3;
        rlVideo.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        lp = new RelativeLayout.LayoutParams(width, width);
        ivVideo.setLayoutParams(lp);
        // The activity itself handles every click registered here, dispatching on view id in
        // onClick.
        ivVideo.setOnClickListener(this);
        ivDelVideo.setOnClickListener(this);
        tvServiceStartTime.setOnClickListener(this);
        tvServiceEndTime.setOnClickListener(this);
        findViewById(R.id.tv_choose_integrator).setOnClickListener(this);
        // as on the search screen, a user without a college chooses the department
        if (StringUtil.isEmpty(App.getCurrentUser().getCollege())) {
            tvDept.setOnClickListener(this);
        }
        findViewById(R.id.tv_area_click).setOnClickListener(this);
        findViewById(R.id.tv_building_click).setOnClickListener(this);
        edtSn.setText(sn);
        Date start = null;
        Date end = null;
        if (asset != null) {
            edtRemark.setText(asset.getRemark());
            edtAliasRemark.setText(asset.getAliasRemark());
            edtModel.setText(asset.getModel());
            // Null or empty values become EMPTY so later equals calls and the "is a department
            // chosen" checks work on a real string.
            dept = StringUtil.isEmpty(asset.getDept()) ? EMPTY : asset.getDept();
            tvDept.setText(dept);
            integrator = StringUtil.isEmpty(asset.getIntegrator()) ? EMPTY : asset.getIntegrator();
            edtIntegrator.setText(integrator);
            area = StringUtil.isEmpty(asset.getArea()) ? EMPTY : asset.getArea();
            tvArea.setText(area);
            building = StringUtil.isEmpty(asset.getBuilding()) ? EMPTY : asset.getBuilding();
            tvBuilding.setText(building);
            edtDetailLocation.setText(asset.getLocation());
            // Stored times are seconds; multiplying by the long 1000L does the arithmetic in long,
            // so values such as 1,600,000,000 s do not overflow int on the way to milliseconds.
            start = new Date(asset.getServiceBeginTime() * 1000L);
            end = new Date(asset.getServiceEndTime() * 1000L);
            videoFile = null;
            // Only the first attached video is taken, since the form keeps at most one.
            if (asset.getAttachVideos().size() > 0) {
                videoFile = asset.getAttachVideos().get(0);
            }
        } else {
            String college = App.getCurrentUser().getCollege();
            // A new asset defaults to the current user's college as its department.
            dept = StringUtil.isEmpty(college) ? EMPTY : college;
            tvDept.setText(dept);
            start = new Date(System.currentTimeMillis());
            // Both calendars copy the time from this Date, so sharing one object leaves them
            // independent; a new asset starts with equal start and end.
            end = start;
        }
        calendarStart = Calendar.getInstance();
        calendarStart.setTime(start);
        // Seconds are cleared on both calendars; milliseconds keep whatever the source time had.
        calendarStart.set(Calendar.SECOND, 0);
        calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(end);
        calendarEnd.set(Calendar.SECOND, 0);
        tvServiceStartTime.setText(sfDate.format(calendarStart.getTime()));
        tvServiceEndTime.setText(sfDate.format(calendarEnd.getTime()));
        adapter = new AssetAttachPicAdapter(attachImageList, this);
        adapter.setEditable(true);
        gvImage.setAdapter(adapter);
        setOrUpdateVideoView();
    }

    /**
     * Redraws the video tile from videoFile; call it after every change to that field.
     */
    private void setOrUpdateVideoView() {
        if (videoFile == null) {
            ivVideo.setImageResource(R.drawable.icon_add_msg_member);
            ivDelVideo.setVisibility(View.GONE);
        } else {
            ivDelVideo.setVisibility(View.VISIBLE);
            String url = videoFile.getImageUrl();
            // Falls back to the local file path kept after upload when the server gave no preview
            // image URL.
            if (StringUtil.isEmpty(url)) {
                url = videoFile.getTempLocalPath();
            }
            LoadImageUtil.loadImage(this, url,
                    R.drawable.default_video_icon, R.drawable.default_video_icon,
                    ivVideo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Hides the keyboard before handling any click so dialogs and pickers are not covered by
        // it.
        SoftInputUtil.hideSoftKeyboard(edtModel);
        switch (v.getId()) {
            // Deleting only drops the reference and redraws; nothing is sent until save.
            case R.id.iv_del_video:
                videoFile = null;
                setOrUpdateVideoView();
                break;
            case R.id.iv_video:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(R.array.select_video,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Item 0 records a new video and item 1 picks one; both return
                                    // through onActivityResult with request codes 34 and 35.
                                    case 0:
                                        //录制视频
                                        if (videoFile != null) {
                                            new PromptOkCancel(AssetCreateActivity.this) {

                                                @Override
                                                protected void onOk() {
                                                    Intent it = new Intent(AssetCreateActivity.this, VideoRecordActivity.class);
                                                    AssetCreateActivity.this.startActivityForResult(it, 34);
                                                }
                                            }.show(R.string.prompt, R.string.confirm_replace_video);

                                        } else {
                                            Intent it = new Intent(AssetCreateActivity.this, VideoRecordActivity.class);
                                            AssetCreateActivity.this.startActivityForResult(it, 34);
                                        }
                                        break;
                                    case 1:
                                        //选择视频
                                        if (videoFile != null) {
                                            new PromptOkCancel(AssetCreateActivity.this) {

                                                @Override
                                                protected void onOk() {
                                                    Intent it = new Intent(AssetCreateActivity.this, VideoSelectActivity.class);
                                                    AssetCreateActivity.this.startActivityForResult(it, 35);
                                                }
                                            }.show(R.string.prompt, R.string.confirm_replace_video);

                                        } else {
                                            Intent it = new Intent(AssetCreateActivity.this, VideoSelectActivity.class);
                                            AssetCreateActivity.this.startActivityForResult(it, 35);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                builder.create().show();
                break;
            case R.id.tv_ssbm:
                // The first click fetches the list and the fetch callback opens the dialog; later
                // clicks reuse the cached array.
                if (deptArray == null) {
                    getDeptList();
                } else {
                    showDeptDialog();
                }
                break;
            case R.id.tv_area_click:
                if (areaArray == null) {
                    getAreaList();
                } else {
                    showAreaDialog();
                }
                break;
            case R.id.tv_building_click:
                // Buildings depend on the area, so without an area the user is told to choose one;
                // lists are cached per area in buildingMap.
                if (!area.equals("") && area != null) {
                    if (buildingMap.get(area) == null) {
                        getBuildingList();
                    } else {
                        showBuildingDialog();
                    }
                } else {
                    App.Logger.t(this, R.string.please_choose_area);
                }
                break;
            case R.id.tv_choose_integrator:
                // Integrators depend on the department; a list is fetched once per department and
                // kept in integratorMap.
                if (dept != null && !dept.equals("")) {
                    if (integratorMap.get(dept) == null) {
                        getIntegratorList();
                    } else {
                        showIntegratorDialog();
                    }
                } else {
                    App.Logger.t(this, R.string.please_choose_dept);
                }
                break;
            case R.id.tv_service_start:
                setServiceStartDate();
                break;
            case R.id.tv_service_end:
                setServiceEndDate();
                break;
        }
    }

    private void showDeptDialog() {
        // A current value found in the list opens a single-choice dialog with it checked;
        // otherwise a plain list is shown. For example, with departments ["A", "B"] and dept "B"
        // the index is 1 and B is pre-checked.
        int index = getIndex(deptArray, dept);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_dept);
        if (index == -1) {
            builder.setItems(deptArray, chooseDeptLis);
        } else {
            builder.setSingleChoiceItems(deptArray, index, chooseDeptLis);
        }
        builder.create().show();
    }

    private void getDeptList() {
        // The fetch runs in doExecute and the result is cached before the dialog opens from
        // onExecuteSucceeded, so the next click skips the network.
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getDeptList(false);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                deptArray = result;
                showDeptDialog();
            }
        }.execute();
    }

    private void showIntegratorDialog() {
        // Called only once integratorMap holds an entry for the current dept, from the click
        // handler's cache check or the fetch callback.
        int index = getIndex(integratorMap.get(dept), integrator);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_integrator);
        if (index == -1) {
            builder.setItems(integratorMap.get(dept), chooseIntegratorLis);
        } else {
            builder.setSingleChoiceItems(integratorMap.get(dept), index, chooseIntegratorLis);
        }
        builder.create().show();
    }

    private void getIntegratorList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getIntegratorList(dept, false);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                // Cached under the dept value in use when the fetch was made, which keeps each
                // department's integrators apart.
                integratorMap.put(dept, result);
                showIntegratorDialog();
            }
        }.execute();
    }

    private void showAreaDialog() {
        int index = getIndex(areaArray, area);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_area);
        if (index == -1) {
            builder.setItems(areaArray, chooseAreaLis);
        } else {
            builder.setSingleChoiceItems(areaArray, index, chooseAreaLis);
        }
        builder.create().show();
    }

    private void getAreaList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getAreaList(false);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                areaArray = result;
                showAreaDialog();
            }
        }.execute();
    }

    private void showBuildingDialog() {
        int index = getIndex(buildingMap.get(area), building);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_building);
        if (index == -1) {
            builder.setItems(buildingMap.get(area), chooseBuildingLis);
        } else {
            builder.setSingleChoiceItems(buildingMap.get(area), index, chooseBuildingLis);
        }
        builder.create().show();
    }

    private void getBuildingList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {
            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getBuildingList(area, false);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                // Cached per area, so switching areas fetches that area's buildings once.
                buildingMap.put(area, result);
                showBuildingDialog();
            }
        }.execute();
    }

    /**
     * Shared by both dialog forms; which is the tapped position in deptArray.
     */
    private DialogInterface.OnClickListener chooseDeptLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String temp = deptArray[which];
            // A changed department clears the integrator, because integrators belong to a
            // department; picking the same one keeps it.
            if (!dept.equals(temp)) {
                dept = temp;
                tvDept.setText(dept);
                // Both the text field and the field are cleared, since the save call reads the
                // edit text, not the field.
                edtIntegrator.setText("");
                integrator = "";
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener chooseIntegratorLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String temp = integratorMap.get(dept)[which];
            if (!integrator.equals(temp)) {
                integrator = temp;
                edtIntegrator.setText(integrator);
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener chooseAreaLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String temp = areaArray[which];
            // A changed area clears the building, because buildings are listed per area.
            if (!area.equals(temp)) {
                area = temp;
                tvArea.setText(area);
                tvBuilding.setText("");
                building = "";
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener chooseBuildingLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String temp = buildingMap.get(area)[which];
            if (!building.equals(temp)) {
                building = temp;
                tvBuilding.setText(building);
            }
            dialog.dismiss();
        }
    };

    /**
     * Returns the first position whose element equals target, or -1 for a null array, a null
     * target or no match; -1 makes the caller show a list with nothing checked.
     */
    private int getIndex(String[] array, String target) {
        if (target == null) return -1;
        if (array == null) return -1;
        for (int index = 0; index < array.length; index++) {
            if (array[index].equals(target)) return index;
        }
        return -1;
    }

    private void setServiceStartDate() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are replaced, so the time of day set in init is kept.
                calendarStart.set(Calendar.YEAR, year);
                calendarStart.set(Calendar.MONTH, monthOfYear);
                calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvServiceStartTime.setText(sfDate.format(calendarStart.getTime()));
            }
        }, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH),
                calendarStart.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    private void setServiceEndDate() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The end date is checked against the start only at save time in checkForm, not
                // when it is picked.
                calendarEnd.set(Calendar.YEAR, year);
                calendarEnd.set(Calendar.MONTH, monthOfYear);
                calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvServiceEndTime.setText(sfDate.format(calendarEnd.getTime()));
            }
        }, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH),
                calendarEnd.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    private void create() {
        // Validation happens before any upload, so an invalid form sends nothing.
        if (!checkForm()) {
            return;
        }
        new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {

            @Override
            protected Asset doExecute() throws ZYException, BizFailure {
                // Every picture whose path is not a URL is local; it is uploaded and replaced in
                // place by the server's picture, so the list holds server entries by serialization
                // time.
                for (int i = 0; i < attachImageList.size(); i++) {
                    AttachPic pic = attachImageList.get(i);
                    if (!StringUtil.isUrl(pic.getPicUrl())) {
                        // The load prefix is stripped to get a plain filesystem path for the
                        // upload.
                        File file = new File(pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, ""));
                        AttachPic newPic = AssetsManageBiz.uploadPic(file);
                        newPic.fuck();
                        attachImageList.set(i, newPic);
                    }
                }
                // Only fields marked with Gson's Expose annotation are written into the attachment
                // JSON.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String json = null;
                json = gson.toJson(attachImageList);
                if (videoFile != null) {
                    // The video is spliced into the picture array: "[]" becomes "[video]", and
                    // "[p1,p2]" loses its final bracket to become "[p1,p2,video]".
                    if (json.equals("[]")) {
                        json = "[" + gson.toJson(videoFile) + "]";
                    } else {
                        json = json.substring(0, json.length() - 1) + "," + gson.toJson(videoFile) + "]";
                    }
                }
                // With neither pictures nor video, an empty string is sent instead of "[]".
                if (json.equals("[]")) {
                    json = "";
                }
                return AssetsManageBiz.create(tvDept.getText().toString(),
                        edtIntegrator.getText().toString().trim(),
                        edtModel.getText().toString().trim(),
                        edtRemark.getText().toString(),
                        edtSn.getText().toString(),
                        edtAliasRemark.getText().toString(),
                        tvArea.getText().toString(),
                        tvBuilding.getText().toString(),
                        "",
                        edtDetailLocation.getText().toString().trim(),
                        calendarStart.getTimeInMillis() / 1000,
                        calendarEnd.getTimeInMillis() / 1000,
                        json);
            }

            @Override
            protected void onExecuteSucceeded(Asset result) {
                // After creating, the list screen opens with the search option that came in, and
                // this screen closes.
                Intent it = new Intent(AssetCreateActivity.this, AssetListActivity.class);
                it.putExtra("asset_search_option", so);
                startActivity(it);
                finish();
                App.Logger.t(AssetCreateActivity.this, R.string.asset_create_success);
            }
        }.execute();
    }

    private void update() {
        if (!checkForm()) {
            return;
        }
        new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {

            @Override
            protected Asset doExecute() throws ZYException, BizFailure {
                // Same upload and JSON assembly as in create, run before the update call.
                for (int i = 0; i < attachImageList.size(); i++) {
                    AttachPic pic = attachImageList.get(i);
                    if (!StringUtil.isUrl(pic.getPicUrl())) {
                        File file = new File(pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, ""));
                        AttachPic newPic = AssetsManageBiz.uploadPic(file);
                        newPic.fuck();
                        attachImageList.set(i, newPic);
                    }
                }
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String json = null;
                json = gson.toJson(attachImageList);
                if (videoFile != null) {
                    if (json.equals("[]")) {
                        json = "[" + gson.toJson(videoFile) + "]";
                    } else {
                        json = json.substring(0, json.length() - 1) + "," + gson.toJson(videoFile) + "]";
                    }
                }
                if (json.equals("[]")) {
                    json = "";
                }
                // The edited asset's id picks the record; the other values come from the form as
                // in create.
                return AssetsManageBiz.update(asset.getId(),
                        tvDept.getText().toString(),
                        edtIntegrator.getText().toString().trim(),
                        edtModel.getText().toString().trim(),
                        edtRemark.getText().toString(),
                        edtSn.getText().toString(),
                        edtAliasRemark.getText().toString().trim(),
                        tvArea.getText().toString(),
                        tvBuilding.getText().toString(),
                        "",
                        edtDetailLocation.getText().toString().trim(),
                        calendarStart.getTimeInMillis() / 1000,
                        calendarEnd.getTimeInMillis() / 1000,
                        json);
            }

            @Override
            protected void onExecuteSucceeded(Asset result) {
                // Posts the updated asset on the EventBus so other screens can refresh, then
                // closes.
                EventBus.getDefault().post(new UpdateAssetEvent(result));
                finish();
                App.Logger.t(AssetCreateActivity.this, R.string.asset_update_success);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes return a VideoInFolder under "video_in_folder"; a cancelled result
        // leaves the current video untouched.
        switch (requestCode) {
            case 34:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    uploadVideo(new File(video.getPath()));
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    uploadVideo(new File(video.getPath()));
                }
                break;
        }

    }

    private BizDataAsyncTask<AttachVideo> uploadVideoTask;

    /**
     * The video is uploaded as soon as it is chosen, not at save, so save only serializes the
     * returned AttachVideo.
     */
    private void uploadVideo(final File video) {
        uploadVideoTask = new BizDataAsyncTask<AttachVideo>(getSimpleLoadingView()) {

            @Override
            protected AttachVideo doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.uploadVedio(video);
            }

            @Override
            protected void onExecuteSucceeded(AttachVideo result) {
                // A null result is reported as an upload failure and the previous video stays.
                if (result == null) {
                    App.Logger.t(AssetCreateActivity.this, R.string.upload_failure);
                } else {
                    // Keeps the local path so the tile can show the file when the server gives no
                    // preview URL.
                    result.setTempLocalPath(video.getAbsolutePath());
                    result.fuck();
                    videoFile = result;
                    setOrUpdateVideoView();
                }
            }

        };
        uploadVideoTask.execute();
    }


    // gridView单击添加图片
    public void onAddImageClick() {
        // Allows nine pictures in all minus the asset's existing ones; for example an edited asset
        // with 3 pictures lets the selector add up to 6. The returned id matches the later result
        // event.
        requesterId = SelectImageUtil.selectImageMultiple(this, addedTempImagelist, 9
                - (asset == null ? 0 : asset.getAttachPicList().size()));
    }

    // 删除图片
    public void onDeleteImageClick(AttachPic pic) {
        // A local picture is removed from the selection by its stripped path; an existing server
        // picture is removed from the asset's own list, so the next rebuild in
        // onSelectImageMultipleResultEvent leaves it out.
        if (pic.getPicUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
            addedTempImagelist.remove(new LocalImage(pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, "")));
        } else if (asset != null) {
            if (asset.getAttachPicList().size() > 0) {
                asset.getAttachPicList().remove(pic);
            }
        }
    }

    /**
     * The current local selection, passed back to the selector on each add and replaced by the
     * result event.
     */
    private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();

    private boolean checkForm() {
        // Model and name are required and checked in that order; the first empty one gets focus
        // and a message.
        if (StringUtil.isEmpty(edtModel.getText().toString())) {
            edtModel.requestFocus();
            App.Logger.t(this, R.string.please_input_asset_model);
            return false;
        }
        if (StringUtil.isEmpty(edtRemark.getText().toString())) {
            edtRemark.requestFocus();
            App.Logger.t(this, R.string.please_input_asset_name);
            return false;
        }
        // Rejects an end earlier than the start, for example an end date one day before the start;
        // equal times pass.
        if (calendarEnd.getTimeInMillis() < calendarStart.getTimeInMillis()) {
            App.Logger.t(this, R.string.asset_service_time_end_over_start);
            return false;
        }
        return true;
    }

    @Override
    protected void onClickHeaderRight() {
        SoftInputUtil.hideSoftKeyboard(edtModel);
        // The mode set in onCreate decides between updating the record and creating a new one.
        if (asset != null) {
            update();
        } else {
            create();
        }
    }

    private long requesterId;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Events for other requesters are ignored, since only the id saved in onAddImageClick
        // matches.
        if (requesterId == event.getRequesterId()) {
            addedTempImagelist = event.getImageList();
            // The grid list is rebuilt rather than appended to, so picking again does not
            // duplicate pictures: existing asset pictures first, then each selected image.
            attachImageList.clear();
            if (asset != null) {
                if (asset.getAttachPicList().size() > 0) {
                    attachImageList.addAll(asset.getAttachPicList());
                }
            }
            for (IImage image : addedTempImagelist) {
                String displayPath = image.getDisplayPath();
                // The display path fills all three constructor values, and create/update later
                // upload these as local entries because they are not URLs.
                attachImageList.add(new AttachPic(displayPath, displayPath, displayPath));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private File curCameraImage;

}
