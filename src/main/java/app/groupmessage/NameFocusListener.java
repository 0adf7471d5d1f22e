/*
 * Passes focus changes of one name field to GroupNameEditFragment.refreshClearButton with a null
 * Editable, so only the clear button's visibility changes. Index 0 picks the Chinese field and any
 * other index the English one.
 */
package app.groupmessage;

import android.view.View;

public final class NameFocusListener implements View.OnFocusChangeListener
{
      public final GroupNameEditFragment owner;  public final int index;
      public NameFocusListener(GroupNameEditFragment owner, int i) {this.index = i; this.owner = owner;}
      @Override public void onFocusChange(View v, boolean b)
      {
            switch (index) {
                  case 0: //chinese_name
                        GroupNameEditFragment.refreshClearButton(owner, null, 0, owner.chineseClearButton, owner.chineseNameInput, b);
                        break;
                  default: //english_name
                        GroupNameEditFragment.refreshClearButton(owner, null, 1, owner.englishClearButton, owner.englishNameInput, b);
                        break;
            }
      }
}
