/*
 * Blocks entry to the main screen until the profile fields from the terminal config are filled,
 * opening FillInPersonalProfileActivity and returning false when they are not.
 */
package com.talnetec.ixvaren.ui.intercept.checker;

import android.content.Context;
import android.content.Intent;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.terminal.profile.BaseConfigItem;
import com.talnetec.ixvaren.ui.FillInPersonalProfileActivity;
import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;
import com.talnetec.ixvaren.util.TerminalConfigUtil;

/**
 * 资料填写是否完善的检查项目
 */
public class ProfileInfoChecker extends BaseChecker {

	public ProfileInfoChecker(Context context) {
		super(context, IntoMainActivityInterceptor.CheckerTag.PROFILE_INFO);
	}

	@Override
	public boolean check() {
		// With no profile item list nothing is checked and the result is true; the full check runs
		// only while prompting is enabled, the forcible-only check every time.
		if (TerminalConfigUtil.checkProfileInfoListNotNull()) {
			if (AppLocalCache.needPromptFillInPersonalProfile()) {
				// when prompting is needed, every config item has to be filled
				boolean checked = checkAllConfigItemsAlreadyFilled(false);
				if (!checked) {
					context.startActivity(new Intent(context, FillInPersonalProfileActivity.class));
					return false;
				}
			}
			
			// forcible config items always have to be filled
			boolean checked = checkAllConfigItemsAlreadyFilled(true);
			if (!checked) {
				context.startActivity(new Intent(context, FillInPersonalProfileActivity.class));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param forcibleOnly true: 只检查必填项，false: 检查必填项和非必填项
	 */
	private boolean checkAllConfigItemsAlreadyFilled(boolean forcibleOnly) {
		boolean filled = true;
		
		// Any exception while reading the items keeps the value reached so far, so an error before
		// an empty item is found yields true.
		try {
			for (BaseConfigItem item : TerminalConfigUtil.getTerminalConfig().getProfileInfoConfigItems()) {
				// An item is checked when forcibleOnly is false or it is forcible; the loop stops
				// at the first such item with an empty value.
				if (item.isForcible() || !forcibleOnly) {
					if (StringUtil.isEmpty(item.getValue())) { // this item has not been filled
						filled = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		
		return filled;
	}
}
