/*
 * Shows a string as one TextView per character and animates them with a timer loop. The
 * constructors read XML attributes into two helpers: ViewHelper holds text styling and
 * AnimationHelper holds animation settings. initView builds the character views and calls
 * setupAnimation, which creates the Handler and Runnable. Each time the runnable runs, it advances
 * currentIndex and animates a single character. After the last character it runs a whole-list
 * animation and starts over. Each step is rescheduled after the duration the helper returns, so
 * initView must run before startAnimation or stopAnimation.
 */
package cn.ixvaren.android.view.anim.character;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.view.anim.character.enums.AnimSpeed;
import cn.ixvaren.android.view.anim.character.enums.LoopAnim;
import cn.ixvaren.android.view.anim.character.enums.TextAnim;
import cn.ixvaren.android.view.anim.character.helper.AnimationHelper;
import cn.ixvaren.android.view.anim.character.helper.ViewHelper;

import java.util.List;

public class CharacterAnimationView extends LinearLayout {
  private Context context;

  private AnimationHelper animationHelper;
  private ViewHelper viewHelper;

  /**
   * -1 means "before the first character"; the runnable increments before reading, so the first
   * step uses index 0.
   */
  private int currentIndex;

  private String Text;
  private int BackgroundColor;


  private List<TextView> characterViewList;

  private Handler mLoopHandler;
  private Runnable mLoopRunnable;

  /**
   * Set by initView; after that, the size, color and font setters rebuild the views.
   */
  private boolean isInitialized = false;

  public CharacterAnimationView(Context context) {
    super(context);
    currentIndex = -1;
    init(context, null);
  }

  public CharacterAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    currentIndex = -1;
    init(context, attrs);
  }

  public CharacterAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    currentIndex = -1;
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;

    // A LinearLayout skips onDraw by default; this turns drawing back on.
    setWillNotDraw(false);

    viewHelper = new ViewHelper(context);
    animationHelper = new AnimationHelper();

    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CharacterAnimationView);

      if (ta != null) {
        String text = ta.getString(R.styleable.CharacterAnimationView_text);
        String textFontPath = ta.getString(R.styleable.CharacterAnimationView_textFontPath);
        int textSize = ta.getDimensionPixelSize(R.styleable.CharacterAnimationView_textSize,
            (int) getResources().getDimension(R.dimen.zylib_cav_default_textSize));
        int textColor = ta.getColor(R.styleable.CharacterAnimationView_textColor,
            ContextCompat.getColor(context, android.R.color.darker_gray));
        int backgroundColor = ta.getColor(R.styleable.CharacterAnimationView_backgroundColor,
            ContextCompat.getColor(context, android.R.color.transparent));
        AnimSpeed animationSpeed = AnimSpeed.fromId(ta.getInt(R.styleable.CharacterAnimationView_animationSpeed, AnimSpeed.FAST.getSpeed()));
        TextAnim textAnim = TextAnim.fromId(ta.getInt(R.styleable.CharacterAnimationView_textAnimation,
            TextAnim.ROTATE_CW.getAnimType()));
        LoopAnim loopAnim = LoopAnim.fromId(ta.getInt(R.styleable.CharacterAnimationView_loopAnimation,
            LoopAnim.ZOOM.getAnimType()));
        int textAnimIteration = ta.getInt(R.styleable.CharacterAnimationView_textAnimIteration,
            TextAnim.ROTATE_CW.getAnimType());
        int loopAnimIteration = ta.getInt(R.styleable.CharacterAnimationView_loopAnimIteration,
            LoopAnim.ZOOM.getAnimType());
        boolean isTextColorAnimEnabled = ta.getBoolean(R.styleable.CharacterAnimationView_textColorAnimationEnabled, true);
        // Safe to recycle here because every value has already been copied into locals.
        ta.recycle();

        setText(text);
        setTextSize(textSize);
        setTextColor(textColor);
        // Kept in a field so initView can reapply it after each rebuild.
        BackgroundColor = backgroundColor;
        setBackgroundColor(backgroundColor);

        setTextAnim(textAnim);
        setLoopAnim(loopAnim);
        setTextAnimIteration(textAnimIteration);
        setLoopAnimIteration(loopAnimIteration);
        // Uses a bundled font asset when no font attribute is given.
        setTextFontPath(textFontPath != null ? textFontPath : "font/Lobster.otf");
        setColorAnimEnable(isTextColorAnimEnabled);
        setAnimationSpeed(animationSpeed);
      }
    }
  }

  public void initView() {
    isInitialized = true;

    // Clears old children so a rebuild from a setter replaces the views instead of adding more.
    removeAllViews();

    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(BackgroundColor);

    LinearLayout containerLayout = viewHelper.generateContainerLayout();
    addView(containerLayout);

    characterViewList = viewHelper.generateCharacterViewList(Text);
    for (TextView view : characterViewList) {
      containerLayout.addView(view);
    }

    // Replaces the handler and runnable on every rebuild, so animation must be started again
    // afterwards.
    setupAnimation();
  }

  public void setupAnimation() {
    mLoopHandler = new Handler();
    mLoopRunnable = new Runnable() {
      @Override
      public void run() {
        // With three characters, runs 1 to 3 animate indexes 0, 1 and 2 one at a time; run 4
        // reaches 3, resets to -1 and handles the whole list.
        currentIndex++;
        if (currentIndex >= characterViewList.size()) {
          currentIndex = -1;
          // When the helper reports true, nothing is animated; the step is retried 20 ms later.
          if (!animationHelper.shouldContinueTextIteration()) {
            playTextAnimation();
          } else {
            mLoopHandler.postDelayed(mLoopRunnable, 20);
          }
        } else {
          if (!animationHelper.shouldContinueLoopIteration()) {
            playLoopAnimation();
          } else {
            mLoopHandler.postDelayed(mLoopRunnable, 20);
          }
        }
      }
    };
  }

  private void playLoopAnimation() {

    // The returned duration becomes the delay, so the next step starts when this animation ends.
    long animDuration = animationHelper.applyTextAnimation(characterViewList.get(currentIndex));
    mLoopHandler.postDelayed(mLoopRunnable, animDuration);
  }

  private void playTextAnimation() {
    // Animates every character view at once, then waits for the returned duration.
    long animDuration = animationHelper.applyLoopAnimation(characterViewList);
    mLoopHandler.postDelayed(mLoopRunnable, animDuration);
  }

  public void startAnimation() {
    // Resets the index so each start begins from the first character.
    currentIndex = -1;
    mLoopHandler.post(mLoopRunnable);
  }

  public void stopAnimation() {
    // Removes only the pending runnable posts; startAnimation resets the index on the next start.
    mLoopHandler.removeCallbacks(mLoopRunnable);
  }

  public void setColorAnimationArray(int[] colorAnimationArray) {
    animationHelper.setColorAnimationArray(colorAnimationArray);
  }

  /**
   * Does not rebuild the views; the new text appears at the next initView.
   */
  public void setText(String text) {
    this.Text = text;
  }

  /**
   * Set text size
   *
   * @param textSize Text size
   */
  public void setTextSize(int textSize) {
    viewHelper.setTextSize(textSize);
    if (isInitialized) {
      initView();
    }
  }

  /**
   * Set color of text
   *
   * @param textColor Color of text
   */
  public void setTextColor(int textColor) {
    viewHelper.setTextColor(textColor);
    // The color is also given to the animation helper as its original color.
    animationHelper.setOriginalColor(textColor);
    if (isInitialized) {
      initView();
    }
  }

  private void setPaddingTop(int paddingTop) {
    viewHelper.setPaddingTop(paddingTop);
  }

  private void setPaddingBottom(int paddingBottom) {
    viewHelper.setPaddingBottom(paddingBottom);
  }

  /**
   * This setter and the other animation setters below only forward to AnimationHelper; they never
   * rebuild the views.
   */
  public void setTextAnim(TextAnim textAnim) {
    animationHelper.setTextAnim(textAnim);
  }

  public void setLoopAnim(LoopAnim loopAnim) {
    animationHelper.setLoopAnim(loopAnim);
  }

  public void setTextAnimIteration(int iteration) {
    animationHelper.setTextAnimIteration(iteration);
  }

  public void setLoopAnimIteration(int iteration) {
    animationHelper.setLoopAnimIteration(iteration);
  }

  public void setTextFontPath(String fontPath) {
    viewHelper.setTextFontPath(fontPath);
    if (isInitialized) {
      initView();
    }
  }

  public void setColorAnimEnable(boolean isColorAnimEnable) {
    animationHelper.setColorAnimEnable(isColorAnimEnable);
  }

  public void setAnimationSpeed(AnimSpeed animationSpeed) {
    animationHelper.setAnimationSpeed(animationSpeed);
  }
}
