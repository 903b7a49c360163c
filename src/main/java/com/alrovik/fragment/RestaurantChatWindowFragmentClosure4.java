package com.alrovik.fragment;

/** Scrolls the chat message list to its last item. */
class RestaurantChatWindowFragmentClosure4 implements Runnable {
    final RestaurantChatWindowFragment fragment;
    RestaurantChatWindowFragmentClosure4(RestaurantChatWindowFragment parent) {
        fragment = parent;
    }

    @Override
    public void run() {
        fragment.rvMessages.scrollToPosition(fragment.rvMessages.getAdapter().getItemCount() - 1);
    }
}
