/*
 * Feeds a chat RecyclerView from one mixed list of objects. Each element's class, and for a
 * Message its is_attach and admin fields, picks a layout resource that also serves as the view
 * type. getItemViewType chooses the type, onCreateViewHolder inflates that layout and picks a
 * holder, and onBindViewHolder fills the holder. Option and order rows nest
 * ChatDefaultQuestionsAdapter or ChatOrdersAdapter, and their clicks go back out through the
 * shared listener. Audio rows keep a MediaPlayer per holder and drive the seek bar from a Handler
 * loop, while date-group rows double as sticky headers that StickHeaderItemDecoration queries
 * through the four header methods.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.StickHeaderItemDecoration;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.ChatMainQuestion;
import com.alrovik.models.ChatMiniOrderSnippet;
import com.alrovik.models.Dategroup;
import com.alrovik.models.Header;
import com.alrovik.models.Message;
import com.alrovik.models.UserDetails;

import java.io.IOException;
import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {
    /**
     * Mixed list of Message, Header, ChatMainQuestion, ChatMiniOrderSnippet and Dategroup items;
     * the adapter holds the same list instance the caller passed in, not a copy.
     */
    private ArrayList<Object> objects;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Read once when the adapter is built; its image_url becomes the avatar for every admin == 0
     * message, so a later profile change is not picked up by this adapter instance.
     */
    private UserDetails loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
    /**
     * Avatar URL for admin == 1 messages and for Header rows; only the three-argument constructor
     * sets it.
     */
    private String restaurantLogo;
    /**
     * True only when built through the two-argument constructor; onBindViewHolder uses it to hide
     * the sender image on Header rows.
     */
    private boolean alrovikChat = false;
    public String image_path = "";

    /**
     * Marks the adapter as the alrovik chat and leaves restaurantLogo unset, so admin avatars go
     * down the drawable placeholder path.
     */
    public ChatAdapter(ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.objects = objects;
        alrovikChat = true;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;

    }

    /**
     * Keeps alrovikChat false, so Header rows show the given restaurant logo.
     */
    public ChatAdapter(ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener, String restaurantLogo) {
        this.objects = objects;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.restaurantLogo = restaurantLogo;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id returned by getItemViewType, so it can be inflated
        // directly before the holder class is chosen.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Header rows reuse MessageViewHolder because item_default_response is bound through the
        // same tvMessage and ivSenderImage views.
        if (viewType == R.layout.item_default_response) {
            return new MessageViewHolder(itemView);
        } else if (viewType == R.layout.item_chat_response_options) {
            return new DefaultOptionsViewHolder(itemView);
        } else if (viewType == R.layout.item_chat_orders_snippet) {
            return new ChatOrdersSnippetViewHolder(itemView);
        } else if (viewType == R.layout.item_chat_message_nonowner || viewType == R.layout.item_chat_message_owner) {
            return new MessageViewHolder(itemView);
        } else if (viewType == R.layout.item_chat_image_message_owner || viewType == R.layout.item_chat_image_message_nonowner) {
            return new ChatImageMessageViewHolder(itemView);
        } else if ((viewType == R.layout.item_chat_audio_message_owner) || (viewType == R.layout.item_chat_audio_message_nonowner)) {
            return new ChatAudioViewHolder(itemView);
        } else if (viewType == R.layout.item_chat_date_group) {
            return new ChatDateGroupViewHolder(itemView);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Messages split first by is_attach (1 image, 2 audio, any other value text) and then by
        // admin (0 picks the owner layout, any other value the nonowner layout); for example
        // is_attach 2 with admin 1 gives item_chat_audio_message_nonowner.
        if (getItemCount() > 0 && objects.get(position) instanceof Message) {
            Message obj = (Message) objects.get(position);
            if (obj.is_attach == 1) {
                if (obj.admin == 0) return R.layout.item_chat_image_message_owner;
                else return R.layout.item_chat_image_message_nonowner;
            } else if (obj.is_attach == 2){
                if (obj.admin == 0) return R.layout.item_chat_audio_message_owner;
                else return R.layout.item_chat_audio_message_nonowner;
            }else {
                if (obj.admin == 0) return R.layout.item_chat_message_owner;
                else return R.layout.item_chat_message_nonowner;
            }
        } else if (objects.get(position) instanceof Header) {
            return R.layout.item_default_response;
        } else if (objects.get(position) instanceof ChatMainQuestion) {
            return R.layout.item_chat_response_options;
        } else if (objects.get(position) instanceof ChatMiniOrderSnippet) {
            return R.layout.item_chat_orders_snippet;
        } else if (objects.get(position) instanceof Dategroup) {
            return R.layout.item_chat_date_group;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Each block below recomputes the view type and runs only for its own layouts; the layout
        // sets are disjoint, so exactly one block binds a given row.
        if ((getItemViewType(position) == R.layout.item_chat_message_nonowner || getItemViewType(position) == R.layout.item_chat_message_owner)) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            Message chatMessage = (Message) objects.get(position);
            viewHolder.tvMessage.setText(chatMessage.message);
            viewHolder.ivSenderImage.setVisibility(View.VISIBLE);

            // For admin values other than 0 or 1 neither branch runs, so imagePath stays empty and
            // placeholder keeps its default 0.
            String imagePath = "";
            int placeholder = 0;
            if (chatMessage.admin == 1) {
                if (!Validators.isNullOrEmpty(restaurantLogo)) {
                    imagePath = restaurantLogo;
                }
                placeholder = R.drawable.ic_tiffin_square;
            } else if (chatMessage.admin == 0) {
                if (!Validators.isNullOrEmpty(loggedInUser.image_url)) {
                    imagePath = loggedInUser.image_url;
                }
                placeholder = R.drawable.user_profile_image_placeholder;
            }
            // Glide shows the placeholder while loading and again if the load fails, so a bad URL
            // still ends on the same drawable.
            if (!Validators.isNullOrEmpty(imagePath))
                Glide.with(viewHolder.itemView.getContext())
                        .load(imagePath)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(viewHolder.ivSenderImage);
            else
                viewHolder.ivSenderImage.setImageResource(placeholder);
            // created is shown as 12-hour time with an AM/PM marker via formatTimestampZulu; a
            // missing value clears the text so a recycled view does not keep an earlier time.
            if (!Validators.isNullOrEmpty(chatMessage.created))
                viewHolder.tvMessageTime.setText(CommonFunctions.formatTimestampZulu(chatMessage.created, "hh:mm a"));
            else viewHolder.tvMessageTime.setText("");
        }
        if (getItemViewType(position) == R.layout.item_default_response) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            Header chatMessage = (Header) objects.get(position);
            viewHolder.tvMessage.setText(chatMessage.title);
            // Alrovik chat headers show no avatar; restaurant chat headers show the logo, or the
            // square drawable when no logo was given.
            if (alrovikChat) {
                viewHolder.ivSenderImage.setVisibility(View.GONE);
            } else {
                viewHolder.ivSenderImage.setVisibility(View.VISIBLE);
                if (!Validators.isNullOrEmpty(restaurantLogo))
                    Glide.with(viewHolder.itemView.getContext())
                            .load(restaurantLogo)
                            .placeholder(R.drawable.ic_tiffin_square)
                            .error(R.drawable.ic_tiffin_square)
                            .into(viewHolder.ivSenderImage);
                else
                    viewHolder.ivSenderImage.setImageResource(R.drawable.ic_tiffin_square);
            }
        }
        if (getItemViewType(position) == R.layout.item_chat_response_options) {
            Context context = holder.itemView.getContext();
            DefaultOptionsViewHolder viewHolder = (DefaultOptionsViewHolder) holder;
            ChatMainQuestion item = (ChatMainQuestion) objects.get(position);
            ArrayList<Object> objectsList;
            // Non-order questions carry their title as the first entry: with four questions, the
            // title comes from index 0 and indexes 1 to 3 become three options, so this path needs
            // at least one question. Order questions take the title from item.question and list
            // every entry.
            if (!item.forOrder) {
                viewHolder.tvTitle.setText(item.questions.get(0).question);
                objectsList = new ArrayList<>(item.questions.subList(1, item.questions.size()));
            } else {
                viewHolder.tvTitle.setText(item.question);
                objectsList = new ArrayList<>(item.questions);
            }
            // The inner listener ignores the option's own index and reports this outer row's
            // position together with the tapped option object.
            ChatDefaultQuestionsAdapter defaultQuestionsAdapter = new ChatDefaultQuestionsAdapter(
                    objectsList,
                    (itemPosition, item1) -> {
                        if (recyclerViewItemClickListener != null)
                            recyclerViewItemClickListener.onItemClick(position, item1);
                    }
            );
            viewHolder.rvOptions.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            viewHolder.rvOptions.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            viewHolder.rvOptions.setAdapter(defaultQuestionsAdapter);
        }
        if (getItemViewType(position) == R.layout.item_chat_orders_snippet) {
            Context context = holder.itemView.getContext();
            ChatMiniOrderSnippet item = (ChatMiniOrderSnippet) objects.get(position);
            ChatOrdersSnippetViewHolder viewHolder = (ChatOrdersSnippetViewHolder) holder;
            viewHolder.tvTitle.setText(item.title);
            // Same pattern as the options row: a tap on an order reports this row's position and
            // the ChatOrder taken from item.orders.
            ChatOrdersAdapter chatOrdersAdapter = new ChatOrdersAdapter(item.orders, (itemPosition, item1) -> {
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, item1);
            });
            viewHolder.rvOrders.setAdapter(chatOrdersAdapter);
            viewHolder.rvOrders.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            viewHolder.rvOrders.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        if (getItemViewType(position) == R.layout.item_chat_image_message_owner
                || getItemViewType(position) == R.layout.item_chat_image_message_nonowner) {
            Context context = holder.itemView.getContext();
            Message chatMessage = (Message) objects.get(position);
            ChatImageMessageViewHolder viewHolder = (ChatImageMessageViewHolder) holder;
            // is_attach 1 loads the picture from image_url with a banner placeholder; otherwise
            // the picture view is hidden.
            if (chatMessage.is_attach == 1) {
                viewHolder.ivMessage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(chatMessage.image_url)
                        .placeholder(R.drawable.banner_placeholder)
                        .error(R.drawable.banner_placeholder)
                        .into(viewHolder.ivMessage);
            } else {
                viewHolder.ivMessage.setVisibility(View.GONE);
            }
            String imagePath = "";
            int placeholder = 0;
            if (chatMessage.admin == 1) {
                if (!Validators.isNullOrEmpty(restaurantLogo)) {
                    imagePath = restaurantLogo;
                }
                placeholder = R.drawable.ic_tiffin_square;
            } else if (chatMessage.admin == 0) {
                if (!Validators.isNullOrEmpty(loggedInUser.image_url)) {
                    imagePath = loggedInUser.image_url;
                }
                placeholder = R.drawable.user_profile_image_placeholder;
            }
            if (!Validators.isNullOrEmpty(imagePath))
                Glide.with(viewHolder.itemView.getContext())
                        .load(imagePath)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(viewHolder.ivSenderImage);
            else
                viewHolder.ivSenderImage.setImageResource(placeholder);
            if (!Validators.isNullOrEmpty(chatMessage.created))
                viewHolder.tvMessageTime.setText(CommonFunctions.formatTimestampZulu(chatMessage.created, "hh:mm a"));
            else viewHolder.tvMessageTime.setText("");
        }
        if ((getItemViewType(position) == R.layout.item_chat_audio_message_owner)
                || (getItemViewType(position) == R.layout.item_chat_audio_message_nonowner)) {
            Message chatMessage = (Message) objects.get(position);
            ChatAudioViewHolder viewHolder = (ChatAudioViewHolder) holder;
            // A Handler and Runnable are created on each bind and captured by the listeners below,
            // so the loop updates only this holder's seek bar.
            Handler mSeekbarUpdateHandler = new Handler();
            Runnable mUpdateSeekbar = new Runnable() {
                @Override
                public void run() {
                    // While playing, the runnable copies the player position in milliseconds into
                    // the seek bar and reposts itself every 50 ms; once playback is not running it
                    // removes itself and the loop ends.
                    try {
                        if (viewHolder.mPlayer != null && viewHolder.mPlayer.isPlaying()) {
                            viewHolder.seekBar.setProgress(viewHolder.mPlayer.getCurrentPosition());
                            mSeekbarUpdateHandler.postDelayed(this, 50);
                        } else {
                            mSeekbarUpdateHandler.removeCallbacks(this);
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            };
            viewHolder.ivPlay.setOnClickListener(view -> {
                // Each play tap builds a new MediaPlayer and stores it on the holder, so the stop
                // button and the seek loop act on the most recent one.
                viewHolder.mPlayer = new MediaPlayer();
                viewHolder.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // The spinner replaces both buttons until preparation ends; the prepared or
                    // error listener, or the IOException catch, brings the buttons back.
                    viewHolder.pbLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivPlay.setVisibility(View.GONE);
                    viewHolder.ivStop.setVisibility(View.GONE);
                    viewHolder.mPlayer.setDataSource(chatMessage.image_url);
                    // prepareAsync returns at once and playback starts only in the prepared
                    // listener, so the UI thread is not blocked while the source in image_url is
                    // loaded.
                    viewHolder.mPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    viewHolder.mPlayer.release();
                    viewHolder.pbLoading.setVisibility(View.GONE);
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                }
                // On natural end the seek loop is cancelled, the player is released, and the row
                // is reset to the play button with the bar at zero.
                viewHolder.mPlayer.setOnCompletionListener(mediaPlayer -> {
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    viewHolder.mPlayer.stop();
                    viewHolder.mPlayer.release();
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                    viewHolder.seekBar.setProgress(0);
                    viewHolder.ivStop.setVisibility(View.GONE);
                });
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                viewHolder.mPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    mediaPlayer.release();
                    viewHolder.pbLoading.setVisibility(View.GONE);
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                    viewHolder.ivStop.setVisibility(View.GONE);
                    return true;
                });
                // The seek bar max is the duration in milliseconds, the same scale as
                // getCurrentPosition; the first progress update waits 500 ms after start.
                viewHolder.mPlayer.setOnPreparedListener(mediaPlayer -> {
                    mediaPlayer.start();
                    viewHolder.seekBar.setMax(mediaPlayer.getDuration());
                    mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 500);
                    viewHolder.pbLoading.setVisibility(View.GONE);
                    viewHolder.ivPlay.setVisibility(View.GONE);
                    viewHolder.ivStop.setVisibility(View.VISIBLE);
                });
            });
            // The seek bar only shows progress; touches are consumed so the user cannot seek
            viewHolder.seekBar.setOnTouchListener((view, motionEvent) -> true);
            // Stop releases the player and swaps the buttons but leaves the bar position; the seek
            // loop ends on its next tick when the released player throws.
            viewHolder.ivStop.setOnClickListener(view -> {
                if (viewHolder.mPlayer != null) {
                    viewHolder.mPlayer.stop();
                    viewHolder.mPlayer.release();
                }
                viewHolder.ivPlay.setVisibility(View.VISIBLE);
                viewHolder.ivStop.setVisibility(View.GONE);
            });
            // The avatar and placeholder follow the same admin rule as text and image messages.
            String imagePath = "";
            int placeholder = 0;
            if (chatMessage.admin == 1) {
                if (!Validators.isNullOrEmpty(restaurantLogo)) {
                    imagePath = restaurantLogo;
                }
                placeholder = R.drawable.ic_tiffin_square;
            } else if (chatMessage.admin == 0) {
                if (!Validators.isNullOrEmpty(loggedInUser.image_url)) {
                    imagePath = loggedInUser.image_url;
                }
                placeholder = R.drawable.user_profile_image_placeholder;
            }
            if (!Validators.isNullOrEmpty(imagePath))
                Glide.with(viewHolder.itemView.getContext())
                        .load(imagePath)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(viewHolder.ivSenderImage);
            else
                viewHolder.ivSenderImage.setImageResource(placeholder);
            // Audio rows strip every colon from created and call formatTimestamp, while text and
            // image rows pass created unchanged to formatTimestampZulu.
            if (!Validators.isNullOrEmpty(chatMessage.created))
                viewHolder.tvMessageTime.setText(CommonFunctions.formatTimestamp(chatMessage.created.replace(":", ""), "hh:mm a"));
            else viewHolder.tvMessageTime.setText("");
        }
        // Date-group rows show only the group title; bindHeaderData draws the same title in the
        // sticky header.
        if (getItemViewType(position) == R.layout.item_chat_date_group) {
            Dategroup item = (Dategroup) objects.get(position);
            ChatAdapter.ChatDateGroupViewHolder viewHolder = (ChatAdapter.ChatDateGroupViewHolder) holder;
            viewHolder.tvChatGroupDate.setText(item.title);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Walks back from itemPosition, the row itself included, to the nearest date-group row; with
     * rows [date, msg, msg, date, msg], position 4 gives 3 and position 2 gives 0. With no date
     * group at or before the item, 0 is returned even when row 0 is not a header.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {

        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }


    /**
     * getHeaderLayout always gives the date-group layout, so tvChatGroupDate exists; when the
     * position is not a Dategroup, as with the fallback to 0, the date text is hidden instead.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView tvDate = header.findViewById(R.id.tvChatGroupDate);
        if (objects.get(headerPosition) instanceof Dategroup) {
            tvDate.setText(((Dategroup) objects.get(headerPosition)).title);
        } else {
            tvDate.setVisibility(View.GONE);
        }
    }


    /**
     * A row is a sticky header exactly when its view type is the date-group layout.
     */
    @Override
    public boolean isHeader(int position) {
        return getItemViewType(position) == R.layout.item_chat_date_group;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {

        return R.layout.item_chat_date_group;
    }

    /**
     * Shared by text messages and Header rows; onBindViewHolder binds only tvMessage,
     * tvMessageTime and ivSenderImage.
     */
    protected static class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessageTime, tvMessage;
        private CardView cvMessage;
        private LinearLayout llMessage;
        private CircularImageView ivSenderImage;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
            this.tvMessage = itemView.findViewById(R.id.tvMessage);
            this.cvMessage = itemView.findViewById(R.id.cvMessage);
            this.llMessage = itemView.findViewById(R.id.llMessage);
            this.ivSenderImage = itemView.findViewById(R.id.ivSenderImage);
        }
    }

    /**
     * rvOptions is looked up under the id rvQuestions and receives a ChatDefaultQuestionsAdapter
     * on bind.
     */
    protected static class DefaultOptionsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView rvOptions;

        public DefaultOptionsViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.rvOptions = itemView.findViewById(R.id.rvQuestions);
        }
    }

    /**
     * Holds the snippet title and the nested list that ChatOrdersAdapter fills with the snippet's
     * orders.
     */
    protected static class ChatOrdersSnippetViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView rvOrders;


        public ChatOrdersSnippetViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.rvOrders = itemView.findViewById(R.id.rvOrders);
        }
    }

    protected static class ChatDateGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView tvChatGroupDate;

        public ChatDateGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            tvChatGroupDate = itemView.findViewById(R.id.tvChatGroupDate);
        }
    }

    /**
     * Used for both image layouts: ivMessage shows the attached picture and ivSenderImage the
     * sender's avatar.
     */
    protected static class ChatImageMessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMessage;
        private CircularImageView ivSenderImage;
        private TextView tvMessageTime;

        public ChatImageMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMessage = itemView.findViewById(R.id.ivMessage);
            ivSenderImage = itemView.findViewById(R.id.ivSenderImage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
        }
    }

    /**
     * mPlayer holds the player from the last play tap on this row and is read by the stop listener
     * and the seek-bar loop; the views are looked up once in the constructor.
     */
    protected static class ChatAudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPlay, ivStop;
        private AppCompatSeekBar seekBar;
        private ProgressBar pbLoading;
        private CircularImageView ivSenderImage;
        private TextView tvMessageTime;
        MediaPlayer mPlayer;
        int totalDuration = 0;

        public ChatAudioViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            ivStop = itemView.findViewById(R.id.ivStop);
            seekBar = itemView.findViewById(R.id.seekbar);
            pbLoading = itemView.findViewById(R.id.pbLoading);
            ivSenderImage = itemView.findViewById(R.id.ivSenderImage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
        }
    }
}
