/*
 * Runs the on-screen side of one quiz game. onCreate builds a Game and registers this fragment as
 * its answer listener. onCreateView binds the question, answer and lifeline views, and
 * onActivityCreated attaches to the activity's drawer and money tree. A tap on an answer plays a
 * selection animation and only then hands the choice to the Game, whose callbacks drive the rest:
 * a correct answer opens the money-tree drawer after a delay, and closing the drawer refreshes the
 * screen for the next stage. A wrong answer leads to a second-chance offer backed by the
 * AdController or to a delayed game-over dialog. The answersEnabled flag, set through
 * setAnswersEnabled, gates every click and the back key, and it also locks the drawer once
 * drawerLayout is known.
 */
package de.bradelia.quiz.game.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import app.core.SettingsHandler;
import de.bradelia.quiz.game.callbacks.AdController;
import de.bradelia.quiz.game.callbacks.AnswerCallbacks;
import de.bradelia.quiz.game.model.Answer;
import de.bradelia.quiz.game.model.Game;
import de.bradelia.quiz.game.model.GameState;
import de.bradelia.quiz.game.tracking.AnalyticsHandler;
import de.bradelia.quiz.game.utils.AppUtils;
import ru.millionair.quiz.game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the main content view during a game session
 */
public class GameActivityFragment extends Fragment implements View.OnClickListener, AnswerCallbacks.AnswerListener,
        QuitFragment.OnQuitListener, SecondChanceFragment.SecondChanceListener {

    private final String TAG = GameActivityFragment.class.getSimpleName();
    private DrawerLayout drawerLayout;
    /**
     * Highlight views from the nav-drawer grid, indexed by stage level; currentStage is the index
     * whose highlight is visible.
     */
    private ArrayList<View> navHighlightViews;
    private int currentStage;
    /**
     * False while a selection, fifty-fifty or result step is in progress; onClick and the back key
     * do nothing then.
     */
    private boolean answersEnabled;

    private AdController listener;
    private AnalyticsHandler analytics;
    /**
     * Correct answer kept while the second-chance offer is open, so onRewardAborted can still
     * reveal it; cleared at each round result.
     */
    private Answer pendingSolution;
    private Game game;
    private TextView prizeText;
    private TextView questionText;
    private Map<Answer, Button> answerButtons;
    private ImageView fiftyFiftyButton;
    private ImageView audienceButton;
    private ImageView phoneButton;
    private MoneyTreeFragment moneyTreeFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement AdController, which reports and plays the rewarded
            // video for the second-chance path.
            this.listener = (AdController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GameFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = new AnalyticsHandler(getContext());

        // check if we were launched from notification
        int questionId = -1;
        Activity activity = getActivity();
        if (activity != null) {
            Intent startIntent = activity.getIntent();
            // A questionID extra marks a start from a notification; otherwise -1 is passed to
            // Game.
            if (startIntent != null && startIntent.hasExtra("questionID")) {
                questionId = startIntent.getIntExtra("questionID", -1);

                // register app started from push in analytics
                this.analytics.sendLocalPushStartEvent();
            }
        }

        // Game must exist before onCreateView, because bindViews calls refreshUi, which reads the
        // question, prize and lifelines from it.
        this.game = new Game(getActivity(), questionId);
        game.addListener(this);
        this.analytics.trackNewGame();
        this.analytics.trackGameScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        // The root view needs focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // handle back button press
        rootView.setOnKeyListener(new BackKeyListener());

        bindViews(rootView);

        // check if we need to show new questions info
        SettingsHandler settings = new SettingsHandler(this.getContext());
        if(settings.consumeShowPanel()) {
            showNewQuestionsDialog();
        }

        this.answersEnabled = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if(activity != null) {
            // From here on, setAnswersEnabled also changes the drawer lock mode. Before this, it
            // only toggled answersEnabled.
            drawerLayout = activity.findViewById(R.id.drawer_layout_id);

            // get reference to MoneytreeFragment inside the navigation drawer
            FragmentManager fm = getFragmentManager();
            if(fm != null) {
                // The money tree is looked up by the tag it was added under; its root view gets
                // this fragment as click listener so a tap on it reaches onClick.
                moneyTreeFragment = (MoneyTreeFragment) fm.findFragmentByTag("moneytreeFragment");
                // The drawer listener ties the game screen to drawer open and close; it is only
                // attached when the fragment manager exists.
                drawerLayout.addDrawerListener(new DrawerStateListener());

                View drawerView = moneyTreeFragment.getView();
                if(drawerView != null) {
                    drawerView.setOnClickListener(this);
                }
            } else {
                Log.e(TAG, "Couldn't get reference to moneytreeFragment!");
            }
        } else {
            Log.e(TAG, "Couldn't get reference to activity in onActivityCreated!");
        }
    }

    private void bindViews(View v) {
        // set click listener for quit button
        ImageView quitButton = v.findViewById(R.id.quit_button_id);
        quitButton.setOnClickListener(this);

        // find TextView for prize and question text
        prizeText = v.findViewById(R.id.prize_textView_id);
        questionText = v.findViewById(R.id.question_textView_id);

        bindAnswerButtons(v);
        bindLifelineButtons(v);

        // find button for opening the navigation drawer
        ImageView navDrawerOpener = v.findViewById(R.id.nav_drawer_edge_id);
        navDrawerOpener.setOnClickListener(this);

        LinearLayout navDrawerView = v.findViewById(R.id.nav_drawer_grid_id);
        // The order of the collected highlight views is the stage index used by
        // updateStageHighlight.
        navHighlightViews = AppUtils.findViewsByTag(navDrawerView, "nav_drawer_highlight_id");

        // Fills all views for the current game state; drawerLayout is still null at this point, so
        // setAnswersEnabled only changes the flag.
        refreshUi();
    }

    private void bindAnswerButtons(View v) {
        // find answer buttons and save references
        answerButtons = new HashMap<>();
        Button buttonA = v.findViewById(R.id.btn_answer_a);
        answerButtons.put(Answer.A, buttonA);
        buttonA.setOnClickListener(this);
        Button buttonB = v.findViewById(R.id.btn_answer_b);
        answerButtons.put(Answer.B, buttonB);
        buttonB.setOnClickListener(this);
        Button buttonC = v.findViewById(R.id.btn_answer_c);
        answerButtons.put(Answer.C, buttonC);
        buttonC.setOnClickListener(this);
        Button buttonD = v.findViewById(R.id.btn_answer_d);
        answerButtons.put(Answer.D, buttonD);
        buttonD.setOnClickListener(this);
    }

    private void bindLifelineButtons(View v) {
        fiftyFiftyButton = v.findViewById(R.id.fifty_fifty_button_id);
        fiftyFiftyButton.setOnClickListener(this);

        audienceButton = v.findViewById(R.id.audience_button_id);
        audienceButton.setOnClickListener(this);

        phoneButton = v.findViewById(R.id.phone_button_id);
        phoneButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the question screen for the game's current stage: highlight, prize, lifelines,
     * question text and the four answers, then reopens input.
     */
    private void refreshUi() {
        updateStageHighlight();
        updatePrizeText();
        updateLifelines();

        // show question
        questionText.setText(game.getQuestion());
        updateAnswerButtons();

        // enable answers and unlock drawer
        setAnswersEnabled(true);
    }

    private void updateStageHighlight() {
        int nextStage = this.game.getStageLevel();
        // Stage levels outside the highlight list are ignored, and currentStage keeps its value.
        // Example: currentStage 2 and stage level 3 hide highlight 2, show highlight 3 and set
        // currentStage to 3.
        if(nextStage >= 0 && nextStage < this.navHighlightViews.size()) {
            navHighlightViews.get(this.currentStage).setVisibility(View.INVISIBLE);
            navHighlightViews.get(nextStage).setVisibility(View.VISIBLE);
            this.currentStage = nextStage;
        }
    }

    private void updatePrizeText() {
        String txtPrize = game.getPrizeText();
        prizeText.setText(txtPrize);
    }

    private void updateAnswerButtons() {
        for (Answer option : answerButtons.keySet()) {
            Button answerButton = answerButtons.get(option);

            // make sure button is visible (it could be hidden while using Fifty-Fifty)
            if (answerButton.getVisibility() != View.VISIBLE) {
                answerButton.setVisibility(View.VISIBLE);
            }

            // restore original selector if needed
            if (!(answerButton.getBackground() instanceof StateListDrawable)) {
                Context c = this.getContext();
                if (c != null) {
                    answerButton.setBackground(ContextCompat.getDrawable(c, R.drawable.selector_btn_answer));
                } else {
                    Crashlytics.logException(new Throwable("Failed to load answer button selector! Context is null!"));
                }
            }

            answerButton.setText(game.getOptionText(option));
        }
    }

    /**
     * Also runs after each lifeline result, so a lifeline the Game no longer offers turns grey and
     * unclickable.
     */
    private void updateLifelines() {
        // reset all lifelines
        if (game.isFiftyFiftyAvailable()) {
            enableLifeline(fiftyFiftyButton);
        } else {
            disableLifeline(fiftyFiftyButton);
        }
        if (game.isPhoneAvailable()) {
            enableLifeline(phoneButton);
        } else {
            disableLifeline(phoneButton);
        }
        if (game.isAudienceAvailable()) {
            enableLifeline(audienceButton);
        } else {
            disableLifeline(audienceButton);
        }
    }

    private void disableLifeline(ImageView lifeline) {
        // The button stays visible but is greyed out through a colour filter, and
        // setClickable(false) stops it from reaching onClick.
        lifeline.setVisibility(View.VISIBLE);
        // set inactive clickable and color accordingly
        lifeline.setClickable(false);
        lifeline.setColorFilter(getResources().getColor(R.color.button_disabled));
    }

    private void enableLifeline(ImageView lifeline) {
        lifeline.setClickable(true);
        // A transparent colour filter removes the grey tint that disableLifeline set.
        lifeline.setColorFilter(getResources().getColor(android.R.color.transparent));
    }

    private void highlightAnswer(Answer answer) {
        animateAnswer(answer, true);
    }

    /**
     * isCorrect only chooses the animator: correct_answer for a right pick, solution for revealing
     * the right answer after a wrong one. The colour animator runs on the button's mutated
     * GradientDrawable. Any failure, such as a background that is not a GradientDrawable, is
     * logged and the animation is skipped.
     */
    private void animateAnswer(Answer answer, boolean isCorrect) {
        Button answerButton = this.answerButtons.get(answer);
        if(answerButton == null) {
            Log.e(getString(R.string.app_name), "Couldn't find button for Answer "+answer);
            return;
        }

        try {
            // stop pending animations
            answerButton.clearAnimation();
            GradientDrawable buttonBackground = getAnswerBackground(answerButton);

            // load and start animation
            ObjectAnimator fixedAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(this.getContext(),
                    isCorrect ? R.animator.correct_answer : R.animator.solution);
            fixedAnimation.setEvaluator(new ArgbEvaluator());
            fixedAnimation.setTarget(buttonBackground);
            fixedAnimation.start();
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Gates onClick and the back key. Once onActivityCreated has found drawerLayout, it also locks
     * the drawer closed while input is off and unlocks it when input is on.
     */
    private void setAnswersEnabled(boolean enabled) {
        this.answersEnabled = enabled;
        if(this.drawerLayout != null) {
            if(enabled) {
                this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Each removed answer gets the animation whose resource id sits at the same index in
     * fifty_fifty_anim, or fiftyfifty_left_animation when the array has no entry there. Example:
     * removed answers [B, D] animate B with entry 0 and D with entry 1.
     */
    private void applyFiftyFifty(List<Answer> removedAnswers) {
        TypedArray typeArray = getResources().obtainTypedArray(R.array.fifty_fifty_anim);
        for (int i = 0; i < removedAnswers.size(); i++) {
            Answer answer = removedAnswers.get(i);
            final Button answerButton = this.answerButtons.get(answer);
            Animation fiftyFifty = AnimationUtils.loadAnimation(getContext(),
                    typeArray.getResourceId(i, R.anim.fiftyfifty_left_animation));
            fiftyFifty.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // disable answers and lock drawer
                    setAnswersEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // enable answers and unlock drawer
                    setAnswersEnabled(true);

                    // hide button
                    answerButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            answerButton.startAnimation(fiftyFifty);
        }
        // Recycled only after the loop, since every resource id is read inside it.
        typeArray.recycle();
    }

    /**
     * After the delay, makes the money-tree view unclickable and opens the right-hand drawer;
     * onDrawerOpened then makes it clickable again and moves the tree to the new stage.
     */
    private void closeDrawerDelayed(int delayMilliSeconds) {
        // new Handler() binds to the looper of the thread that creates it, so the runnable runs on
        // that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // disable close on click
                View drawerView = moneyTreeFragment.getView();
                if(drawerView != null) {
                    drawerView.setClickable(false);
                }
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, delayMilliSeconds);
    }

    /**
     * Delays the game-over dialog so the solution animation can play first; the prize text is
     * captured when the dialog is scheduled.
     */
    private void showGameOverDelayed(final String prizeText, long delayMilliSeconds) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameOverDialog(prizeText);
            }
        }, delayMilliSeconds);
    }

    /**
     * Prefers this fragment's manager and falls back to the activity's support manager. If there
     * is no activity, the failure is only logged; if the activity has no manager either, the
     * activity is finished.
     */
    private void showGameOverDialog(String prizeText) {
        FragmentActivity activity;
        FragmentManager fm = getFragmentManager();

        if(fm == null) {
            activity = getActivity();
            if(activity == null) {
                Crashlytics.logException(new Throwable("Failed to show game over dialog. Activity is null!"));
                return;
            } else {
                // activity fragment manager should do the job
                fm = activity.getSupportFragmentManager();
                if(fm == null) {
                    Crashlytics.logException(new Throwable("Failed to show game over dialog. FragmentManager is null!"));
                    // last hope is to finish current activity
                    activity.finish();
                    return;
                }
            }
        }

        // begin fragment transaction
        FragmentTransaction transaction = fm.beginTransaction();
        // An existing gameOver fragment is removed in the same transaction, so at most one is
        // shown.
        Fragment previousGameOverFragment = fm.findFragmentByTag("gameOver");
        if (previousGameOverFragment != null) {
            transaction.remove(previousGameOverFragment);
        }
        transaction.addToBackStack(null);

        // create and show gameOverFragment
        GameOverFragment gameOverFragment = GameOverFragment.newInstance(prizeText);
        gameOverFragment.setCancelable(false);
        transaction.add(gameOverFragment, "gameOver");
        // commitAllowingStateLoss lets the commit go through even when it runs after the activity
        // has saved its state, as a delayed post may.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Follows the same pattern as the other dialog helpers: drop an earlier instance under the
     * tag, add the transaction to the back stack and let DialogFragment.show commit it.
     */
    private void showPhoneDialog(String answerOption, String answerText) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment previous = getFragmentManager().findFragmentByTag("phone_fragment");
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);
            // create and show PhoneFragment
            PhoneFragment phoneDialog = PhoneFragment.newInstance(answerOption, answerText);
            phoneDialog.show(transaction, "phone_fragment");
        } else {
            Log.e(TAG, "Failed to perform transaction to phone_fragment");
        }
    }

    private void showAudienceDialog(Map<Answer, Integer> answerCounts) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment previous = getFragmentManager().findFragmentByTag("audience_fragment");
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);
            // create and show AudienceFragment
            AudienceFragment audienceDialog = AudienceFragment.newInstance(answerCounts);
            audienceDialog.setCancelable(false);
            audienceDialog.show(transaction, "audience_fragment");
        } else {
            Log.e(TAG, "Failed to perform transaction to audience_fragment");
        }
    }

    private void showNewQuestionsDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment previous = getFragmentManager().findFragmentByTag("new_questions_fragment");
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);
            // create and show NewQuestionFragment
            NewQuestionFragment newQuestionsDialog = NewQuestionFragment.newInstance();
            newQuestionsDialog.setCancelable(false);
            newQuestionsDialog.show(transaction, "new_questions_fragment");
        } else {
            Log.e(TAG, "Failed to perform transaction to new_question_fragment");
        }
    }

    /**
     * Any exception, including one from a missing fragment manager, is caught and logged, and no
     * dialog appears.
     */
    private void showQuitDialog(String header, String quitMessage) {
        // try to create and show QuitDialog
        try {
            // create FragmentTransaction for QuitDialog
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment previous = getFragmentManager().findFragmentByTag("quit_fragment");
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);

            // Create and show QuitDialog
            QuitFragment quitDialog = QuitFragment.newInstance(header, quitMessage);
            quitDialog.setCancelable(false);
            quitDialog.show(transaction, "quit_fragment");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onQuitChoice(int result) {
        // Only the yes button's id ends the game; any other result leaves it running with input
        // unchanged.
        if (result == R.id.yes_button_id) {
            // user answered YES to quit dialog

            // disable answers and lock drawer
            setAnswersEnabled(false);

            // give up the game
            game.giveUp();

            // send analytics
            this.analytics.trackQuitGame(this.game.getStageLevel(), this.game.getPrizeText());
        }
    }

    /**
     * Handles the fifty-fifty result. Like the audience and phone callbacks below, it shows its
     * result and then refreshes the lifeline buttons so the spent one greys out.
     */
    @Override
    public void showAnswers(List<Answer> removedAnswers) {
        applyFiftyFifty(removedAnswers);
        updateLifelines();
    }

    @Override
    public void showAnswerCounts(Map<Answer, Integer> answerCounts) {
        showAudienceDialog(answerCounts);
        updateLifelines();
    }

    /**
     * The phone friend's pick is shown as the answer's toString together with its option text.
     */
    @Override
    public void showAnswer(Answer answer) {
        String answerText = this.game.getOptionText(answer);
        showPhoneDialog(answer.toString(), answerText);
        updateLifelines();
    }

    /**
     * Receives the game's verdict on a selected answer, with nextState telling whether the game
     * was won. On the correct path the answer is highlighted and the drawer opens after 1000 ms,
     * or on WON the game ends at once. On the wrong path, the wrong_answer animation plays first
     * and handleWrongAnswer runs when it ends.
     */
    @Override
    public void showRoundResult(final Answer correct, Answer selected, GameState nextState) {
        final Button selectedAnswerButton = this.answerButtons.get(selected);

        // stop ongoing animations
        selectedAnswerButton.clearAnimation();

        // clear pending answer
        this.pendingSolution = null;

        // check if user selected correct option
        if (selected == correct) {
            // highlight correct answer
            highlightAnswer(selected);

            // check if the game is won
            if (nextState == GameState.WON) {
                this.updatePrizeText();
                this.showGameOverDialog(game.getPrizeText());
            } else {
                closeDrawerDelayed(1000);
            }

            // track user progress in analytics
            this.analytics.trackLevelUp(this.game.getStageLevel());
        } else {
            // send analytics event for game over
            this.analytics.trackDropOut(this.game.getQuestionId());

            // user answered wrong
            // play animated backgrounds
            try {
                // The wrong_answer animation runs on the selected answer's button. Only when it
                // ends does the game go on to the second-chance or game-over path.
                GradientDrawable buttonBackground = getAnswerBackground(selectedAnswerButton);

                // load and start animation
                ObjectAnimator fixedAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(this.getContext(),
                        R.animator.wrong_answer);
                fixedAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // decide how to continue game, depending on current game state
                        handleWrongAnswer(correct);
                    }
                });
                fixedAnimation.setTarget(buttonBackground);
                fixedAnimation.setEvaluator(new ArgbEvaluator());
                fixedAnimation.start();

            } catch (Exception e) {
                Crashlytics.logException(e);
                // Without the animation its end listener would never run, so handleWrongAnswer is
                // called directly to keep the game moving.
                handleWrongAnswer(correct);
            }
        }
    }

    /**
     * Offers a second chance only if the game allows continuing and the host reports a rewarded
     * video. Otherwise it updates the prize, reveals the correct answer with the solution
     * animation and shows game over after 1500 ms.
     */
    private void handleWrongAnswer(Answer correct) {
        // check if we can offer user a second chance
        if (this.game.isContinueAvailable() && this.listener.hasRewardedVideo()) {
            // store the correct answer, shown if the video is aborted
            this.pendingSolution = correct;

            // show second chance fragment -> This will call back onSecondChanceChoice!
            showSecondChanceDialog();

        } else {
            this.updatePrizeText();
            // user answered wrong and no second chance is available
            // show game over dialog
            animateAnswer(correct, false);
            showGameOverDelayed(game.getPrizeText(), 1500);
        }
    }

    @Override
    public void showAnswerText(Answer correctAnswer, String text) {
        // Reveals the correct answer and ends the game after 1500 ms.
        animateAnswer(correctAnswer, false);
        showGameOverDelayed(game.getPrizeText(), 1500);
    }

    @Override
    public void onSecondChanceChoice(int result) {
        // Handles the second-chance dialog's result: 0 declines and gives up, 1 asks the host to
        // play the rewarded video, and any other value is ignored. The video's outcome is handled
        // by onRewardWatched or onRewardAborted.
        switch (result) {
            case 0:
                // won't continue, realize small prize
                this.game.giveUp();
                break;
            case 1:
                this.listener.showRewardedVideo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including quit and the drawer controls, is dropped while input is disabled.
        if (!this.answersEnabled) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_answer_a:
                selectAnswer(Answer.A);
                break;
            case R.id.btn_answer_b:
                selectAnswer(Answer.B);
                break;
            case R.id.btn_answer_c:
                selectAnswer(Answer.C);
                break;
            case R.id.btn_answer_d:
                selectAnswer(Answer.D);
                break;
            case R.id.fifty_fifty_button_id:
                // The lifelines only ask the Game; the visible effect comes through the listener
                // callbacks showAnswers, showAnswerCounts and showAnswer.
                game.useFiftyFifty();
                break;
            case R.id.audience_button_id:
                game.useAudience();
                break;
            case R.id.phone_button_id:
                game.usePhoneFriend();
                break;
            case R.id.quit_button_id:
                String header = getResources().getString(R.string.leave_header);
                // The quit message embeds the current prize text as its format argument.
                String quitMessage = getResources().getString(R.string.leave_text, game.getPrizeText());
                showQuitDialog(header, quitMessage);
                break;
            case R.id.nav_drawer_edge_id:
                // open navigation drawer
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.navigation_drawer:
                // close navigation drawer
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            default:
                Log.d(TAG, v.toString());
        }
    }

    /**
     * Handles a completed rewarded video: the game resumes, and input, locked since the answer was
     * chosen, opens again.
     */
    public void onRewardWatched() {
        Toast.makeText(this.getContext(), R.string.rv_watched, Toast.LENGTH_SHORT).show();

        this.game.resumeGame();
        this.setAnswersEnabled(true);
    }

    /**
     * Handles an aborted video like a wrong answer without a second chance: the prize is updated,
     * the kept correct answer is revealed if there is one, and game over follows after 1500 ms.
     */
    public void onRewardAborted() {
        Toast.makeText(this.getContext(), R.string.rv_aborted, Toast.LENGTH_SHORT).show();

        // update UI and restore previous game state
        updatePrizeText();
        if(pendingSolution != null) {
            animateAnswer(pendingSolution, false);
        }

        // display game over after short delay
        showGameOverDelayed(game.getPrizeText(), 1500);
    }

    /**
     * Added and committed with commitAllowingStateLoss rather than show, so the offer can appear
     * even after the activity has saved its state. It is not cancelable, so the user must choose
     * through onSecondChanceChoice.
     */
    private void showSecondChanceDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment previous = fm.findFragmentByTag("second_chance_fragment");
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);

            // initialize dialog, make it not cancelable and commit transaction
            SecondChanceFragment secondChanceDialog = SecondChanceFragment.newInstance();
            secondChanceDialog.setCancelable(false);
            transaction.add(secondChanceDialog, "second_chance_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            Log.e(TAG, "Failed to perform transaction to second_chance_fragment");
        }
    }

    /**
     * Locks input and swaps the button's selector for its bare GradientDrawable, so the animated
     * drawable stays on screen whatever the pressed or focus state. It then plays select_answer,
     * and only when that ends is the answer passed to game.answerQuestion.
     */
    private void selectAnswer(final Answer answer) {
        final Button answerButton = this.answerButtons.get(answer);
        if(answerButton == null) {
            Log.e(getString(R.string.app_name), "Couldn't find button for Answer "+answer);
            return;
        }

        // lock drawer
        setAnswersEnabled(false);

        try {
            GradientDrawable buttonBackground = getAnswerBackground(answerButton);

            // bright border
            answerButton.setBackground(buttonBackground);

            // load and start animation
            ObjectAnimator fixedAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(this.getContext(),
                    R.animator.select_answer);
            fixedAnimation.setTarget(buttonBackground);
            fixedAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // call answer
                    game.answerQuestion(answer);
                }
            });
            fixedAnimation.setEvaluator(new ArgbEvaluator());
            fixedAnimation.start();
        } catch (Exception e) {
            // If the animation cannot be set up, the answer is still submitted so the round does
            // not stall with input locked.
            Crashlytics.logException(e);
            // call answer anyway
            game.answerQuestion(answer);
        }
    }

    /**
     * Returns the GradientDrawable actually drawn; for a selector, jumpToCurrentState ends any
     * state transition so getCurrent gives the drawable for the present state. mutate gives the
     * button its own drawable state, so colour animations do not spill onto other buttons sharing
     * the resource. A background that is not a GradientDrawable throws ClassCastException, which
     * every caller catches.
     */
    private GradientDrawable getAnswerBackground(Button answerButton) {
        // extract actual GradientDrawable, containing the border
        Drawable buttonBackground = answerButton.getBackground();

        GradientDrawable gradientDrawable;
        if (buttonBackground instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) buttonBackground.mutate();
            stateListDrawable.jumpToCurrentState();
            Drawable background = stateListDrawable.getCurrent();
            gradientDrawable = (GradientDrawable) background.mutate();
        } else {
            gradientDrawable = (GradientDrawable) buttonBackground.mutate();
        }
        return gradientDrawable;
    }

    /**
     * Keeps the question screen and the money tree in step with the drawer. onDrawerOpened re-enables
     * input and updates the tree; onDrawerClosed rebuilds the question UI once the stage has changed.
     */
    private class DrawerStateListener implements DrawerLayout.DrawerListener {

        /**
         * refreshUi runs only when the stage has changed since the last refresh, so opening and
         * closing the drawer mid-question keeps the current screen.
         */
        @Override
        public void onDrawerClosed(View drawerView) {
            // check if we need to update ui
            if (currentStage != game.getStageLevel()) {
                // update ui
                refreshUi();
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) { }

        @Override
        public void onDrawerStateChanged(int newState) { }

        /**
         * Runs while currentStage still holds the previous stage, since refreshUi only runs on
         * close, so the tree fades from the old stage to the new one.
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            setAnswersEnabled(true);
            // enable close on click
            drawerView.setClickable(true);
            // make sure current stage is shown correctly
            moneyTreeFragment.updateStage(currentStage, game.getStageLevel());
        }
    }

    /**
     * Consumes back-key presses on ACTION_DOWN: they are ignored while input is disabled and
     * otherwise open the quit dialog. Other keys return false and go on to normal handling.
     */
    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // do nothing while answers are disabled
                if (!answersEnabled) {
                    return true;
                }

                // ask the user to quit the game
                String header = getResources().getString(R.string.leave_header);
                String quitMessage = getResources().getString(R.string.leave_text, game.getPrizeText());
                showQuitDialog(header, quitMessage);
                return true;
            }
            return false;
        }
    }
}
