/*
 * Shows the contact directory: a list whose header holds a search entry, category shortcuts and a
 * recent-contacts section, with browse pages stacked over it. The contact_mode extra changes the
 * header and decides whether recent contacts, loaded in the background from RecentlyContactDao,
 * are listed. Header clicks go through onClick to showNextFragment, which adds a page on top and
 * records it in fragmentCache. doBack, reached from the header back control and the system back
 * key, pops the newest page or closes the activity when none remain.
 */
package com.talnetec.ixvaren.ui.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.contacts.ContactAdapterInTab;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.message.fragment.SearchUserFragment;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

    /**
     * Values of the contact_mode extra. Any other value gets detail-mode behavior in the header,
     * but like the selection modes it shows no recent contacts.
     */
    public static final int SHOW_USER_DETAIL_MODE = 0;
    public static final int SINGLE_SELECTED_FOR_INSTRUCTOR_MODE = 1;
    public static final int SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE = 2;

    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;


    /**
     * Pages added over the base list, oldest first. Its size is the stack depth that decides
     * whether back pops a page or finishes, and how the back control is labelled.
     */
    private List<NodeFragment> fragmentCache = new ArrayList<NodeFragment>();
    private TextView tvHeaderLeft;
    private int currentMode;
    private ListView lvContact;
    private List<User> recentContactList;
    private ContactAdapterInTab adapter;
    private View headerRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);

        init();
        // Called after init, so the header view is already on lvContact when the task later sets
        // the adapter.
        getRecentContact();
    }

    private void init() {
        // The mode must be read before setHeaderView, which picks the search hint and the recent
        // section's visibility from it.
        currentMode = getIntent().getIntExtra("contact_mode", SHOW_USER_DETAIL_MODE);
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderLeft.setVisibility(View.VISIBLE);
        // the base list's back is the icon alone (its text is empty); the first push swaps it for icon and text
        tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
        lvContact = (ListView) findViewById(R.id.lv_contact);
        setHeaderView();
        tvHeaderLeft.setOnClickListener(this);
        // The right header button opens a grid-style quick action popup anchored on that button.
        headerRight = findViewById(R.id.tv_sign_or_ctr);
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(ContactActivity.this, v);
            }
        });
    }

    private void setHeaderView() {
        LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);

        // Each inner list is one group of shortcuts. A spacer goes between consecutive groups but
        // not before the first, so three groups give two spacers.
        List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory.getCategoryListGroup();
        View headerViewItem;
        for (int i = 0; i < categoryListGroup.size(); ++i) {
            List<ContactsSearchCategory> categoryList = categoryListGroup.get(i);
            if (i != 0) {
                llCategoryContainer.addView(View.inflate(this, R.layout.contacts_fragment_list_view_header_item_space, null));
            }

            for (int j = 0; j < categoryList.size(); ++j) {
                headerViewItem = genHeaderViewItem(categoryList.get(j));
                llCategoryContainer.addView(headerViewItem);
            }
        }
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        TextView tvHeaderSearchUser = (TextView) headerView.findViewById(R.id.tv_search_user);
        LinearLayout llRecentlyContact = (LinearLayout) headerView.findViewById(R.id.ll_recently_contact);
        // Both selection modes share one hint and hide the recent-contacts section. Detail mode
        // and any unknown value use the search hint and show that section.
        switch (currentMode) {
            case SINGLE_SELECTED_FOR_INSTRUCTOR_MODE:
            case SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE: {
                tvHeaderSearchUser.setHint(R.string.personal_profile_select_header_hint);
                llRecentlyContact.setVisibility(View.GONE);
                break;
            }
            case SHOW_USER_DETAIL_MODE:
            default: {
                tvHeaderSearchUser.setHint(R.string.search_user);
                llRecentlyContact.setVisibility(View.VISIBLE);
            }
        }

        // Added before getRecentContact's task sets the adapter; on older Android releases
        // ListView rejects addHeaderView after setAdapter.
        lvContact.addHeaderView(headerView);
    }

    private View genHeaderViewItem(ContactsSearchCategory category) {
        View headerViewItem = View.inflate(this, R.layout.contacts_fragment_list_view_header_item, null);

        // The view id comes from the category so onClick can switch on it, and the tag keeps the
        // category so its key can be read there.
        headerViewItem.setBackgroundResource(category.getItemBgId());
        headerViewItem.setId(category.getItemViewId());
        headerViewItem.setTag(category);
        ((ImageView) headerViewItem.findViewById(R.id.iv_item_icon)).setImageResource(category.getIconId());
        ((TextView) headerViewItem.findViewById(R.id.tv_item_name)).setText(category.getNameId());
        headerViewItem.setOnClickListener(this);
        // 15dp of horizontal and 5dp of vertical padding, converted to pixels for the device
        // density.
        int paddingHorizontal = DensityUtil.dip2px(this, 15);
        int paddingVertical = DensityUtil.dip2px(this, 5);
        headerViewItem.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        return headerViewItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_left: {
                doBack();
                break;
            }

            case R.id.item_find_stu_by_course: {
                //按课程查找学生
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                // Opens the first browse page for this category, passing the current mode and the
                // category key as find_type, with no struct.
                Bundle bundle = new Bundle();
                bundle.putInt("contact_mode", currentMode);
                bundle.putString("find_type", category.getKey());
                NodeFragment fragment = new NodeFragment();
                showNextFragment(bundle, fragment);
                break;
            }

            //按行政班查找学生
            case R.id.item_find_stu_by_class:
                //按部门查找教职工
            case R.id.item_find_tec_by_dept:
                //按学院查找教职工
            case R.id.item_find_tec_by_college:
                //同事
            case R.id.item_find_from_my_colleague:
                //同班同学
            case R.id.item_find_from_same_class:
                //室友
            case R.id.item_find_from_my_roommates:
                //老师
            case R.id.item_find_from_my_teacher:
                //校友
            case R.id.item_find_from_my_fellows: {
                // Each category id listed above opens a NodeFragment the same way, using its own
                // category key as find_type.
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("contact_mode", currentMode);
                bundle.putString("find_type", category.getKey());
                NodeFragment fragment = new NodeFragment();
                showNextFragment(bundle, fragment);
                break;
            }
            case R.id.ll_search_user: {
                Bundle bundle = new Bundle();
                bundle.putInt("contact_mode", currentMode);
                //跳转到找人页面
                SearchUserFragment fragment = new SearchUserFragment();
                showNextFragment(bundle, fragment);
                break;
            }

            case R.id.item_find_from_follow_and_group: {
                Bundle bundle = new Bundle();
                // Unlike the category shortcuts, this page gets a Struct and no find_type.
                Struct struct = new Struct(null, null, true);
                bundle.putInt("contact_mode", currentMode);
                bundle.putSerializable("struct", struct);
                NodeFragment fragment = new NodeFragment();
                showNextFragment(bundle, fragment);
                break;
            }

            default:
                break;
        }
    }

    public void showNextFragment(Bundle bundle, NodeFragment fragment) {
        // Every page opened here, including pages opened from inside other pages, gets
        // for_choose_user set to false.
        bundle.putBoolean("for_choose_user", false);
        fragment.setArguments(bundle);

        // Clicking a struct inside a page opens a deeper page through this same method, passing
        // the mode, the struct and the find type, so nesting has no fixed depth.
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct struct, String findType) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", findType);
                bundle.putInt("contact_mode", currentMode);
                bundle.putSerializable("struct", struct);
                NodeFragment fragment = new NodeFragment();
                showNextFragment(bundle, fragment);
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // One enter/exit pair serves both pushing and popping. Pages are added rather than
        // replaced, so earlier pages stay underneath.
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        ft.add(FRAGMENT_CONTAINER_ID, fragment);

        // Only the first push changes the back control: it shows the back text with a compound
        // drawable and clears the background icon set in init. setCompoundDrawables draws nothing
        // unless bounds are set, so bounds use the drawable's minimum size.
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText(R.string.back);
            Drawable backDrawable = getResources().getDrawable(R.drawable.btn_return_white_selector);
            // 设置边界大小
            backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(backDrawable, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }
        // Recorded before commit, so a back press right after this call already sees the new page.
        fragmentCache.add(fragment);
        ft.commit();

    }

    public void doBack() {
        // With no pushed page left, back leaves the screen.
        if (fragmentCache.size() == 0) {
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        // Removes the top page from both the transaction and fragmentCache so the two stay in
        // step.
        ft.remove(fragmentCache.get(fragmentCache.size() - 1));
        fragmentCache.remove(fragmentCache.size() - 1);
        // Once the last page is popped the label text is cleared; with pages remaining, the back
        // text stays.
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText("");
        } else {
            tvHeaderLeft.setText(R.string.back);
        }
        ft.commit();

        // Hides the soft keyboard after each pop, using lvContact to reach the window.
        SoftInputUtil.hideSoftKeyboard(lvContact);
    }


    @Override
    public void onBackPressed() {
        // System back follows the same page stack as the header button instead of closing the
        // activity at once.
        doBack();
    }

    private void getRecentContact() {
        EasyLocalTask<Void, List<User>> task = new EasyLocalTask<Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // Runs off the main thread; the list is used only in onPostExecute on the UI
                // thread.
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> list) {
                // Only detail mode keeps the stored contacts. Every other mode gets an empty list,
                // so the adapter still exists but lists no recent entries.
                switch (currentMode) {
                    case SHOW_USER_DETAIL_MODE: {
                        recentContactList = list;
                        break;
                    }
                    default: {
                        recentContactList = new ArrayList<User>();
                        break;
                    }
                }
                adapter = new ContactAdapterInTab(ContactActivity.this, recentContactList);
                lvContact.setAdapter(adapter);
            }
        };

        task.execute();
    }
}
