/*
 * Loads the message list on an IO thread and shows each message's content as one text row in the
 * activity's list view. A failed request is only logged, and the list stays empty.
 */
package com.fenbevo.indo.java.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.bean.BannerMessageDto;
import com.fenbevo.indo.java.common.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The server's messages to the user, one a row.
 */
public class MessageBoxActivity extends AppCompatActivity {

    /**
     * Protected so a subclass can supply messages from elsewhere; onCreate subscribes to whatever
     * it returns.
     */
    protected Observable<List<BannerMessageDto>> loadMessages() {
        return ApiClient.get().messages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final ListView listView = findViewById(R.id.list_view);
        loadMessages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    // Only content is kept, and the adapter turns each entry into a row of text
                    // with simple_list_item_1.
                    ArrayList<String> contents = new ArrayList<>();
                    for (BannerMessageDto message : messages) {
                        contents.add(message.content);
                    }
                    listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contents));
                }, e -> Log.w("MessageBoxActivity", "messages failed", e));
    }
}
