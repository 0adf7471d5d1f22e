/*
 * Passes each finished edit of one name field to GroupNameEditFragment.refreshClearButton with
 * focused set to true. Index 0 updates the Chinese field's flag and button, and any other index
 * the English one's.
 */
package app.groupmessage;

import android.text.Editable;
import android.text.TextWatcher;

public final class NameTextWatcher implements TextWatcher
{
      public final GroupNameEditFragment owner;
      public final int index;
      public NameTextWatcher(GroupNameEditFragment owner, int i) {this.index = i; this.owner = owner;}
      @Override public void afterTextChanged(Editable s)
      {
            switch (index) {
                  case 0: //chinese_name
                        GroupNameEditFragment.refreshClearButton(owner, s, 0, owner.chineseClearButton, owner.chineseNameInput, true);
                        break;
                  default: //english_name
                        GroupNameEditFragment.refreshClearButton(owner, s, 1, owner.englishClearButton, owner.englishNameInput, true);
                        break;
            }
      }
      /**
       * Only afterTextChanged acts; the other two callbacks are empty, so edit positions and
       * counts are ignored.
       */
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}   //空方法
}
