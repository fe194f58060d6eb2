/*
 * Overrides two hooks of the MainActivity picker: a limit of one picture, and the extra under
 * which the picked paths are returned.
 */
package com.elrario.chat.activity;

import android.content.Intent;

import com.mobile.tcsm.ui.photo.MainActivity;

import java.util.ArrayList;

/**
 * 聊天发图片：与相册多选相同，只选一张，以 extra "intent_selected_picture"（ArrayList<String>）返回。
 */
public class SelectPictureActivity extends MainActivity {

	@Override
	protected int getMaxCount() {
		return 1;
	}

	@Override
	protected void putResult(Intent data, ArrayList<String> paths) {
		data.putExtra("intent_selected_picture", paths);
	}
}
