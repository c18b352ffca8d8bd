package com.yy.android.tutor.common.views.base;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base of the app's fragments; a lifecycle provider, so RxBus subscriptions can end with it.
 */
public class BaseFragment extends RxFragment {
}
