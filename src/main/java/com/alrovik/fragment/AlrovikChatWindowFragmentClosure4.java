package com.alrovik.fragment;

class AlrovikChatWindowFragmentClosure4 implements Runnable {
    final AlrovikChatWindowFragment fragment;

    AlrovikChatWindowFragmentClosure4(AlrovikChatWindowFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public void run() {
        this.fragment.rvMessages.scrollToPosition(this.fragment.rvMessages.getAdapter().getItemCount() - 1);
    }
}
