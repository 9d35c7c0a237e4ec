/*
 * Plain activity that adds no fields or methods of its own.
 */
package com.qihoo360.kouxin.ui.groupchat;

import android.app.Activity;
import android.view.View;

public class GroupChatDialog extends Activity implements View.OnCreateContextMenuListener
{
}
