package com.talnetec.ixvaren.ui.teaching;

import com.talnetec.ixvaren.ui.fragment.BaseFragment;

/**
 * 教学页中一个空间（频道）的页面：课程空间或教师空间
 */
public abstract class BaseTeachingChannelFragment extends BaseFragment {
}
