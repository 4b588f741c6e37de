/*
 * Click handler for the load button: it puts a new GetFollowersTask into the fragment's loadTask
 * and runs it, so onPause cancels this newest task and later onStart calls see a non-null task.
 */
package com.garreza.follority.fragment;

import android.view.View;

import com.garreza.follority.App;
import com.garreza.follority.task.GetFollowersTask;

class LoadButtonListener implements View.OnClickListener {
    final UserListFragment fragment;

    LoadButtonListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadTask = new GetFollowersTask(fragment);
        fragment.loadTask.execute();
        App.getInstance().trackEvent("Action", "Load", "Load: first followers");
    }
}
