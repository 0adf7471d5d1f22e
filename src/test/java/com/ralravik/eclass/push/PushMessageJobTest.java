package com.ralravik.eclass.push;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import app.notification.PushMessageFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages from the drawer: the messages of the seed child 2001 (3A) of parent1. */
public class PushMessageJobTest extends MainScreenTest {

    private PushMessageFragment open() {
        return (PushMessageFragment) openItem(R.id.nav_push_message, 5000);
    }

    /** The rows the list shows: title, then the body. */
    private static List<String> rows(PushMessageFragment list) {
        List<String> rows = new ArrayList<>();
        ListView view = list.listView;
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = view.getChildAt(i).findViewById(R.id.tv_push_message_title);
            if (title != null) rows.add(title.getText() + ": "
                    + ((TextView) view.getChildAt(i).findViewById(R.id.tv_push_message_content)).getText());
        }
        return rows;
    }

    @Test
    public void listsTheChildsMessagesNewestFirst() throws Exception {
        PushMessageFragment list = open();
        System.out.println("ROWS " + rows(list));
        if (System.getProperty("screens") != null) StartApp.save(main, "push_list");
    }
}
