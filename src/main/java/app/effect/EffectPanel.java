/*
 * Builds and manages a square photo-collage panel of up to four slots, each an inflated item view
 * holding a PictureView and a border image, kept in parallel arrays indexed 0 to 3. initViews
 * inflates the root sized to the screen's shorter side, creates all four slots and decodes the
 * given paths into them; layoutItems then arranges the slots for one of nine modes, and
 * updateScale shrinks them from a seek-bar step. Tapping a slot either selects it or, if it is
 * empty, starts a picker whose result must be passed to handleActivityResult. currentIndex is
 * shared state: loadEffectBitmap writes to whatever slot it names, so callers set it first.
 */
package app.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvenia.color.paint.creationphoto.ZApp;
import com.pelvenia.color.paint.creationphoto.activity.ActivityMediaSelect;
import com.pelvenia.color.paint.piczoo.ImageEffectActivity;
import com.pelvenia.color.paint.piczoo.widget.PictureView;
import com.photoeditor.creationphoto.R;

public class EffectPanel {

    /**
     * Instance flag read by the click listener and by the delayed zoom in loadEffectBitmap; only
     * layoutItems changes it, so it stays false until a mode from 1 to 8 is applied. It is
     * separate from EffectState.globalMultiPick, which updateScale reads.
     */
    public boolean multiPick = false;
    public RelativeLayout containerLayout;
    public RelativeLayout rootView;
    /**
     * Created in initViews on the calling thread's Looper; every delayed zoom, move enable and
     * show below runs through it.
     */
    public Handler handler;
    /**
     * Side of the square panel in pixels, the screen's shorter dimension; every slot size in
     * layoutItems is derived from it.
     */
    public int viewSize;
    public Bitmap thumbnail;

    /**
     * Both paddings are computed when the object is built, through the application context rather
     * than the activity.
     */
    public int padding = AppUtils.dpToPx(10);  // 边距
    public int smallPadding = AppUtils.dpToPx(5);  // 边距

    /**
     * Slot that was current before the last tap; handleActivityResult restores currentIndex from
     * it when a pick is cancelled or returns nothing.
     */
    public int savedIndex = 0;
    /**
     * Slot that loadEffectBitmap, updateScale in global multi-pick mode and the click listener act
     * on; every assignment in this class keeps it between 0 and 3.
     */
    public int currentIndex = 0;
    public LayoutInflater inflater;

    /**
     * Decoded bitmap per slot; null means empty, which decides whether a tap opens the picker and
     * whether layoutItems makes the slot movable.
     */
    public Bitmap[] bitmaps = new Bitmap[4];
    public PictureView[] pictureViews = new PictureView[4];
    /**
     * Parallel arrays indexed by slot number; createItemView fills itemViews, borderViews and
     * pictureViews together for one index.
     */
    public View[] itemViews = new View[4];
    public ImageView[] borderViews = new ImageView[4];
    /**
     * Last seek-bar step applied to each slot, truncated to int; 0 also stands for never set, and
     * the click listener then reports 12.
     */
    public int scaleValues[] = new int[4];
    public String[] imagePaths;
    public Activity activity;

    /**
     * The multiPick argument sets only the static EffectState flag, not the field of the same
     * name. The view tree is built before the constructor returns, and initViews creates a Handler
     * with the no-argument constructor, so this needs a thread with a Looper.
     */
    public EffectPanel(Activity context, boolean multiPick, String... imagePaths) {
        this.activity = context;
        this.imagePaths = imagePaths;
        EffectState.globalMultiPick = multiPick;
        initViews(imagePaths);
    }

    /**
     * Each bitmap is detached from its view before being recycled so no view keeps drawing a
     * recycled bitmap; the array is then replaced, leaving all four slots empty.
     */
    public void recycleBitmaps() {
        int length = pictureViews.length;
        for (int i = 0; i < length; i++) {
            if (pictureViews[i] != null) {
                pictureViews[i].setImageBitmap(null);
            }
        }

        length = bitmaps.length;
        for (int i = 0; i < length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
        }
        bitmaps = new Bitmap[4];

        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }
    }

    /**
     * Inflating against view_container with attachToRoot false gives rootView layout params of
     * that parent's type without attaching it, which is why its width and height can be set right
     * after.
     */
    public final void initViews(String... imagePaths) {
        handler = new Handler();
        inflater = this.activity.getLayoutInflater();
        rootView = (RelativeLayout) inflater.inflate(R.layout.normal_effect,
                this.activity.findViewById(R.id.view_container), false);

        viewSize = ZApp.Companion.getScreenMinSize();
        rootView.getLayoutParams().width = viewSize;
        rootView.getLayoutParams().height = viewSize;

        containerLayout = rootView.findViewById(R.id.view_parent);

        // All four slots are created up front even though only slot 0 is attached here;
        // layoutItems attaches the others.
        createItemView(0);
        createItemView(1);
        createItemView(2);
        createItemView(3);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        containerLayout.addView(itemViews[0], params);

        // Each non-empty path i below 4 is loaded into slot i by pointing currentIndex at it
        // first; paths past the fourth are ignored, and currentIndex is left at the last slot
        // loaded.
        for (int i = 0; i < imagePaths.length; i++) {
            if (imagePaths != null && !TextUtils.isEmpty(imagePaths[i])
                    && i < 4) {
                currentIndex = i;
                loadEffectBitmap(imagePaths[i]);
            }
        }
        // Slot 0 stays hidden until showFirstItemDelayed runs, and starts with edge checks off.
        pictureViews[0].setVisibility(View.INVISIBLE);
        pictureViews[0].setIsCheckLeftAndRight(false);
        pictureViews[0].setIsCheckTopAndBottom(false);
    }

    /**
     * Rebuilds the panel for a mode from 0 to 8; any other value clears the container and leaves
     * it empty. Each slot is first detached and reset by resetItem, then added with sizes taken
     * from viewSize - 3 * smallPadding, the inner side minus one gap: at viewSize 1080 and
     * smallPadding 14 that is 1038, so a half is 519, a third 346 and two thirds 692. Slot 0 is
     * always made movable; other slots only when they hold a bitmap.
     */
    public void layoutItems(int mode) {
        containerLayout.removeAllViews();
        if (mode == 0) {
            // Mode 0 uses the 10 dp padding; every split mode uses 5 dp, matching the single 5 dp
            // gap between slots that the size formula reserves.
            containerLayout.setPadding(padding, padding, padding, padding);
        } else {
            containerLayout.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        }

        RelativeLayout.LayoutParams params;
        switch (mode) {
            case 0:
                // Single photo: with multiPick false, taps are ignored and the delayed zoom in
                // loadEffectBitmap fits rather than fills; the slot may be scaled, but edges are
                // not checked.
                multiPick = false;
                resetItem(0, false, true);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                containerLayout.addView(itemViews[0], params);
                currentIndex = 0;

                delayEnableMove(pictureViews[currentIndex]);
                break;
            // One slot as in mode 0, but with multiPick on, edge checks on and scaling off.
            case 1:
                multiPick = true;
                resetItem(0, true, false);

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                containerLayout.addView(itemViews[0], params);

                currentIndex = 0;

                delayEnableMove(pictureViews[0]);
                break;
            // Two full-width rows of 519 px at the example sizes, slot 0 at the top and slot 1 at
            // the bottom; the 14 px left over from the 1052 px inner height is the gap.
            case 2:
                multiPick = true;
                resetItem(0, true, false);

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (viewSize - 3 * smallPadding) / 2);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerLayout.addView(itemViews[0], params);
                delayEnableMove(pictureViews[0]);

                resetItem(1, true, false);

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (viewSize - 3 * smallPadding) / 2);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerLayout.addView(itemViews[1], params);
                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }
                break;
            // Two full-height columns, slot 0 on the left and slot 1 on the right.
            case 3:
                multiPick = true;
                resetItem(0, true, false);

                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(itemViews[0], params);

                resetItem(1, true, false);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerLayout.addView(itemViews[1], params);

                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }
                break;
            // Slot 1 sits at the bottom of a left column, 519 by 692 px at the example sizes,
            // leaving the top of that column empty; slot 0 fills the right column.
            case 4:
                multiPick = true;
                resetItem(1, true, false);
                // The wrapper column lets slot 1 be bottom-aligned inside a half-width,
                // full-height area.
                RelativeLayout subLayout = new RelativeLayout(activity);

                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) * 2 / 3);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                subLayout.addView(itemViews[1], params);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(subLayout, params);

                resetItem(0, true, false);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerLayout.addView(itemViews[0], params);

                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }
                break;
            // Slot 0 is a 692 px square at the top left and slot 1 a 346 px square at the bottom
            // right, each in its own full-height column; 692 + 346 leaves exactly one 14 px gap in
            // the 1052 px inner width.
            case 5:
                multiPick = true;
                resetItem(0, true, false);

                subLayout = new RelativeLayout(activity);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) * 2 / 3,
                        (viewSize - 3 * smallPadding) * 2 / 3);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                subLayout.addView(itemViews[0], params);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) * 2 / 3,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(subLayout, params);


                resetItem(1, true, false);
                subLayout = new RelativeLayout(activity);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 3,
                        (viewSize - 3 * smallPadding) / 3);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                subLayout.addView(itemViews[1], params);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 3,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerLayout.addView(subLayout, params);

                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }
                break;
            // Slot 0 is a full-width top row; the bottom row is a horizontal LinearLayout with
            // slot 1 at one third and slot 2 at two thirds of the width.
            case 6:
                multiPick = true;
                resetItem(0, true, false);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (viewSize - 3 * smallPadding) / 2);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(itemViews[0], params);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                resetItem(1, true, false);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 3,
                        (viewSize - 3 * smallPadding) / 2);
                linearLayout.addView(itemViews[1], linearParams);
                resetItem(2, true, false);
                linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) * 2 / 3,
                        (viewSize - 3 * smallPadding) / 2);
                // This margin is the gap between slots 1 and 2: 346 + 14 + 692 = 1052, the full
                // inner width.
                linearParams.leftMargin = smallPadding;
                linearLayout.addView(itemViews[2], linearParams);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (viewSize - 3 * smallPadding) / 2);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerLayout.addView(linearLayout, params);
                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }

                if (bitmaps[2] != null) {
                    delayEnableMove(pictureViews[2]);
                }
                break;
            // The left column stacks slots 1 and 2 as 519 px squares with a gap between them; slot
            // 0 fills the right column.
            case 7:
                multiPick = true;
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                resetItem(1, true, false);
                linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                linearLayout.addView(itemViews[1], linearParams);
                resetItem(2, true, false);
                linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                linearParams.topMargin = smallPadding;
                linearLayout.addView(itemViews[2], linearParams);
                params = new RelativeLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(linearLayout, params);

                resetItem(0, true, false);
                params = new RelativeLayout.LayoutParams((viewSize - 3
                        * smallPadding)
                        / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerLayout.addView(itemViews[0], params);

                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }

                if (bitmaps[2] != null) {
                    delayEnableMove(pictureViews[2]);
                }
                break;

            // Two-by-two grid: the left column holds slots 0 and 1, the right column slots 2 and
            // 3, each a 519 px square.
            case 8:
                multiPick = true;
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                resetItem(0, true, false);
                linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                linearLayout.addView(itemViews[0], linearParams);
                resetItem(1, true, false);
                linearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                linearParams.topMargin = smallPadding;
                linearLayout.addView(itemViews[1], linearParams);


                LinearLayout secondLinearLayout = new LinearLayout(activity);
                secondLinearLayout.setOrientation(LinearLayout.VERTICAL);
                resetItem(2, true, false);
                LinearLayout.LayoutParams secondLinearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                secondLinearLayout.addView(itemViews[2], secondLinearParams);
                resetItem(3, true, false);
                secondLinearParams = new LinearLayout.LayoutParams(
                        (viewSize - 3 * smallPadding) / 2,
                        (viewSize - 3 * smallPadding) / 2);
                secondLinearParams.topMargin = smallPadding;
                secondLinearLayout.addView(itemViews[3], secondLinearParams);

                params = new RelativeLayout.LayoutParams((viewSize - 3
                        * smallPadding)
                        / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerLayout.addView(linearLayout, params);

                params = new RelativeLayout.LayoutParams((viewSize - 3
                        * smallPadding)
                        / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerLayout.addView(secondLinearLayout, params);

                delayEnableMove(pictureViews[0]);

                if (bitmaps[1] != null) {
                    delayEnableMove(pictureViews[1]);
                }

                if (bitmaps[2] != null) {
                    delayEnableMove(pictureViews[2]);
                }

                if (bitmaps[3] != null) {
                    delayEnableMove(pictureViews[3]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a seek-bar step to a view scale of 0.5 + (1 + step) / 13 * 0.5, so step 12 gives 1.0
     * (the size resetItem restores), step 0 about 0.54 and step -1 exactly 0.5. Which slots change
     * depends on the static EffectState flag, not the field multiPick: when it is set, only the
     * current slot changes; otherwise every slot the mode shows changes together, modes 0 and 1
     * touch only slot 0, and unknown modes change nothing.
     */
    public void updateScale(int mode, float step) {
        if (EffectState.globalMultiPick) {
            float scale = 0.5f + (1.0f + step) / 13.0f * 0.5f;
            itemViews[currentIndex].setScaleX(scale);
            itemViews[currentIndex].setScaleY(scale);

            // The step is stored truncated so that a later tap on this slot can move the seek bar
            // back to it.
            scaleValues[currentIndex] = (int) step;
        } else {
            float scale = 0.5f + (1.0f + step) / 13.0f * 0.5f;
            switch (mode) {
                case 0:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    scaleValues[0] = (int) step;
                    break;
                case 1:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    scaleValues[0] = (int) step;
                    break;
                case 2:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = (int) step;
                    break;
                case 3:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = (int) step;
                    break;
                case 4:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = (int) step;
                    break;
                case 5:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = (int) step;
                    break;
                case 6:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    itemViews[2].setScaleX(scale);
                    itemViews[2].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = scaleValues[2] = (int) step;
                    break;
                case 7:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    itemViews[2].setScaleX(scale);
                    itemViews[2].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = scaleValues[2] = (int) step;
                    break;
                case 8:
                    itemViews[0].setScaleX(scale);
                    itemViews[0].setScaleY(scale);
                    itemViews[1].setScaleX(scale);
                    itemViews[1].setScaleY(scale);
                    itemViews[2].setScaleX(scale);
                    itemViews[2].setScaleY(scale);
                    itemViews[3].setScaleX(scale);
                    itemViews[3].setScaleY(scale);
                    scaleValues[0] = scaleValues[1] = scaleValues[2] = scaleValues[3] = (int) step;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both calls run 100 ms later on the handler's thread, not at once, so a view that was just
     * reset or added in the same pass receives them afterwards.
     */
    public void delayEnableMove(final PictureView view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setMoveable(true);
                view.zoomToFill();
            }
        }, 100);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 创建Item样式
     */
    public final void createItemView(final int index) {
        // Inflated with no parent, so the item has no layout params until layoutItems adds it with
        // its own.
        itemViews[index] = inflater.inflate(R.layout.item_effect_view, null);
        borderViews[index] = itemViews[index]
                .findViewById(R.id.layout_effect_view_boarder);
        // The tag holds the slot number; the click listener reads it back with Integer.parseInt on
        // its string form.
        itemViews[index].setTag(index);
        itemViews[index].setOnClickListener(clickListener);
        pictureViews[index] = itemViews[index]
                .findViewById(R.id.image_view);
        // New slots start non-movable; delayEnableMove or the delayed runnable in loadEffectBitmap
        // turns movement on.
        pictureViews[index].setMoveable(false);
    }

    /**
     * Decodes a file into the slot named by currentIndex and shows it; an empty string does
     * nothing. An earlier live bitmap in that slot is recycled, and a slot with no bitmap yet has
     * its PictureView sized to viewSize square first.
     */
    public final void loadEffectBitmap(String filePath) {
        if (!"".equals(filePath)) {
            // Clearing the view first keeps it from drawing the bitmap that is recycled just
            // below.
            pictureViews[currentIndex].setImageBitmap(null);
            if (bitmaps[currentIndex] != null
                    && !bitmaps[currentIndex].isRecycled()) {
                bitmaps[currentIndex].recycle();
                bitmaps[currentIndex] = null;
            } else {
                if (bitmaps[currentIndex] == null) {
                    pictureViews[currentIndex].getLayoutParams().width = viewSize;
                    pictureViews[currentIndex].getLayoutParams().height = viewSize;
                }
            }
            bitmaps[currentIndex] = BitmapUtils.decodeFile(filePath, viewSize, viewSize);

            pictureViews[currentIndex].setImageBitmap(bitmaps[currentIndex]);

            // Reads multiPick when it runs 500 ms later, not when posted, and acts on the slot that
            // was loaded, so loads in quick succession each zoom their own slot.
            final int index = currentIndex;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (multiPick) {
                        pictureViews[index].zoomToFill();
                    } else {
                        pictureViews[index].zoomToFit();
                    }
                    pictureViews[index].setMoveable(true);
                }
            }, 500);

            itemViews[currentIndex].setBackgroundColor(activity.getResources()
                    .getColor(R.color.transparent));

            // Only slot 0 produces a 40 dp thumbnail; the previous one is recycled before the new
            // one is cut from the freshly decoded bitmap, and onThumbnailReady runs after.
            if (currentIndex == 0) {
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                    thumbnail = null;
                }
                thumbnail = ThumbnailUtils
                        .extractThumbnail(bitmaps[currentIndex],
                                AppUtils.dpToPx(40),
                                AppUtils.dpToPx(40));

                onThumbnailReady();
            }
        }
    }

    public final void onThumbnailReady() {
    }

    /**
     * Taps do nothing unless the field multiPick is set, that is, after layoutItems applied a mode
     * from 1 to 8, and only views whose id is layout_effect_view are handled.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (multiPick) {
                if (v.getId() == R.id.layout_effect_view) {
                    Object object = v.getTag();
                    if (object != null) {
                        // Saving the previous slot before switching lets handleActivityResult
                        // restore it if the picker returns nothing.
                        savedIndex = currentIndex;
                        currentIndex = Integer.parseInt(object.toString());
                        // An empty slot opens the media picker with request code 2001; the host
                        // must pass the result to handleActivityResult, which loads into this slot
                        // because currentIndex already points at it.
                        if (bitmaps[currentIndex] == null) {
                            Intent intent = new Intent(activity,
                                    ActivityMediaSelect.class);
                            intent.putExtra("forResult", true);
                            activity.startActivityForResult(intent, 2001);
                        } else {
                            if (multiPick) {
                                // A tap on a filled slot sets the static flag, so from then on
                                // updateScale scales only the selected slot.
                                EffectState.globalMultiPick = true;
                                final int length = itemViews.length;
                                // Exactly one border is shown, the one on the tapped slot.
                                for (int i = 0; i < length; i++) {
                                    if (currentIndex == i) {
                                        borderViews[i]
                                                .setVisibility(View.VISIBLE);


                                        if (scaleValues != null) {
                                            // The seek bar moves to the slot's stored step, or to
                                            // 12 (scale 1.0) when that is 0; the cast means this
                                            // path works only when the host activity is an
                                            // ImageEffectActivity.
                                            if (scaleValues[currentIndex] != 0) {
                                                ((ImageEffectActivity) activity)
                                                        .selectSeekBarItem(scaleValues[currentIndex]);
                                            } else {

                                                ((ImageEffectActivity) activity)
                                                        .selectSeekBarItem(12);
                                            }
                                        }
                                    } else {
                                        borderViews[i]
                                                .setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles only request 2001, and uses only the first returned path; a cancelled pick restores
     * the slot that was current before the click.
     */
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 2001) {
                currentIndex = savedIndex;
            }
            return;
        }
        if (requestCode == 2001) {
            if (data == null) {
                currentIndex = savedIndex;
            } else {
                String[] selectedImagePath = data
                        .getStringArrayExtra("imagePath");
                if (selectedImagePath != null
                        && !TextUtils.isEmpty(selectedImagePath[0])) {
                    // On success the loaded slot becomes the saved one, so a later cancelled pick
                    // returns here.
                    savedIndex = currentIndex;
                    loadEffectBitmap(selectedImagePath[0]);
                    // A picked photo gets edge checks and no scaling, as in the split modes. Two
                    // delayed runs follow: delayEnableMove fills after 100 ms, then the runnable
                    // in loadEffectBitmap fills again or fits at 500 ms, depending on multiPick.
                    pictureViews[currentIndex].setIsCheckLeftAndRight(true);
                    pictureViews[currentIndex].setIsCheckTopAndBottom(true);
                    pictureViews[currentIndex].setScaleable(false);
                    delayEnableMove(pictureViews[currentIndex]);
                } else {
                    currentIndex = savedIndex;
                }
            }
        }
    }

    /**
     * A view can have only one parent, so the item is detached before layoutItems re-adds it;
     * removeAllViews empties the whole old parent, including any other slots in an old wrapper
     * layout. Scale goes back to 1.0, the value that seek-bar step 12 gives.
     */
    public final void resetItem(int index, boolean checkEdges,
                                boolean isScaleable) {
        ViewParent parent = itemViews[index].getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }

        itemViews[index].setScaleX(1.0f);
        itemViews[index].setScaleY(1.0f);
        if (pictureViews[index] != null) {
            pictureViews[index].setIsCheckLeftAndRight(checkEdges);
            pictureViews[index].setIsCheckTopAndBottom(checkEdges);
            pictureViews[index].setScaleable(isScaleable);
        }
    }

    /**
     * Counterpart to initViews hiding slot 0: makes it visible 50 ms after the call, on the
     * handler's thread.
     */
    public void showFirstItemDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pictureViews[0].setVisibility(View.VISIBLE);
            }
        }, 50);
    }
}
