package com.evnoza.staystrong;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.evnoza.staystrong.util.ImageDownloader;
import com.evnoza.staystrong.util.Utilities;
import com.makeramen.RoundedImageView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GameActivity extends Activity {

    Button btn;

    ArrayList clickList;
    int score =0;
    int remainingTime;
    ScheduledThreadPoolExecutor ex;
    GameActivity gameActivity;
    boolean rooted;
    TextView scoreTV;
    TextView  timeTV;

    ImageDownloader  imageDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        Utilities.track("Game", this);

        gameActivity=this;

        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        rooted =settings.getBoolean("rooted", false);

        String url = settings.getString("profilePhotoUrl", "");
        if(!url.equals("")) {
            RoundedImageView riv = (RoundedImageView) findViewById(R.id.profile_pic);
            imageDownloader=new ImageDownloader();
            imageDownloader.downloadImage(url, riv, 255, false, false);
        }




        btn = (Button) findViewById(R.id.btn);

        scoreTV =(TextView)findViewById(R.id.score_textview);
        timeTV =(TextView)findViewById(R.id.time_textview);


     btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!btn.getText().equals(""))
                {
                    btn.setText("");
                    startGame();
                }
                tick();


                MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.sound);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();

                    }
                });
                mp.start();
            }
        });


        clickList =new ArrayList();

        // Record every touch-down position for the cheat check
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ArrayList click = new ArrayList();
                    click.add(event.getX());
                    click.add(event.getY());
                    clickList.add(click);
                }
                return false;
            }

        });

    }





    private void tick() {
        int duration =50;

        ObjectAnimator animationScaleX1 = ObjectAnimator.ofFloat(btn, "scaleX", 1f, 0.9f);
        ObjectAnimator animationScaleY1 = ObjectAnimator.ofFloat(btn, "scaleY", 1f, 0.9f);

        ObjectAnimator animationScaleX2  = ObjectAnimator.ofFloat(btn, "scaleX", 0.9f, 1f);
        ObjectAnimator animationScaleY2 = ObjectAnimator.ofFloat(btn, "scaleY", 0.9f, 1f);

        animationScaleX1.setDuration(duration);
        animationScaleY1.setDuration(duration);
        animationScaleX2.setDuration(duration);
        animationScaleY2.setDuration(duration);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setInterpolator(new AnticipateInterpolator());
        scaleDown.play(animationScaleX1).with(animationScaleY1).before(animationScaleX2).before(animationScaleY2);
        scaleDown.start();

        score++;
        scoreTV.setText(String.valueOf(score));


    }

    private void startGame() {
        remainingTime = 60;
        Runnable r =new Runnable() {
            @Override
            public void run() {
                remainingTime--;
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {

                       timeTV.setText("00:"+(remainingTime<10 ? "0"+remainingTime:remainingTime));if (remainingTime==0){
                           ex.shutdownNow();
                           btn.setEnabled(false);
                           if(cheatCheck())
                           showCheatingDialog();
                           else
                           showDialog();

                       }
                   }
               });

            }
        };

        ex= new ScheduledThreadPoolExecutor(1);
        ex.scheduleAtFixedRate(r, 1,1, TimeUnit.SECONDS);
    }

    private void showCheatingDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Cheating Detected")
                .setMessage("You have finished the game with score " + score + " but we suspect that your are using illegal methods." )

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        ParseObject cheater = new ParseObject("cheater");
        cheater.put("user_id", getSharedPreferences("userInfo", MODE_PRIVATE).getString("user_parse_id", ""));
        cheater.put("score", score);
        cheater.saveEventually();
    }

    private void showDialog() {
         new AlertDialog.Builder(this)
                    .setTitle("Game Finished")
                    .setMessage("You have finished the game with score " + score)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_media_play)
                    .show();


        int topAllScore = getSharedPreferences("settings", MODE_PRIVATE).getInt("topAllScore", 0);
        int attempts = getSharedPreferences("settings", MODE_PRIVATE).getInt("attemptsCount", 0);

        topAllScore += score;
        attempts++;

        int topScore = getSharedPreferences("settings", MODE_PRIVATE).getInt("topScore", 0);
        if (topScore < score) {
            getSharedPreferences("settings", MODE_PRIVATE).edit().putInt("topScore", score).apply();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("User");
            query.whereEqualTo("objectId", getSharedPreferences("userInfo", MODE_PRIVATE).getString("user_parse_id", ""));
            query.setLimit(1);
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            final int finalTopAllScore = topAllScore;
            final int finalAttempts = attempts;
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {

                        ParseObject user = list.get(0);
                        user.put("topScore", score);
                        user.put("topAllScore", finalTopAllScore);
                        user.put("attemptsCount", finalAttempts);
                        user.saveEventually();
                    }
                }
            });


        } else {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("User");
            query.whereEqualTo("objectId", getSharedPreferences("userInfo", MODE_PRIVATE).getString("user_parse_id", ""));
            query.setLimit(1);
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            final int finalTopAllScore = topAllScore;
            final int finalAttempts = attempts;
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {

                        ParseObject user = list.get(0);
                        user.put("topAllScore", finalTopAllScore);
                        user.put("attemptsCount", finalAttempts);
                        user.saveEventually();
                    }
                }
            });


        }

        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putInt("topAllScore", topAllScore);
        editor.putInt("attemptsCount", attempts);
        editor.apply();

    }

    @Override
    public void onBackPressed() {
        if(ex!=null)
            ex.shutdownNow();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(ex!=null)
            ex.shutdownNow();
        super.onDestroy();
    }

    // Flags the game as cheated when many taps land on the same pixel
    boolean cheatCheck(){

                        ArrayList matchList =new ArrayList();


                        int[] count = new int[clickList.size()];
                        int worry=0;

                        for(Object click : clickList){
                            boolean added=false;

                                for (int i = 0; i < matchList.size(); i++) {
                                    Object match = matchList.get(i);

                                    float matchX = (float) ((ArrayList) match).get(0);
                                    float clickX = (float) ((ArrayList) click).get(0);
                                    float matchY = (float) ((ArrayList) match).get(1);
                                    float clickY = (float) ((ArrayList) click).get(1);


                                    if ((int) matchX == (int) clickX && (int) matchY == (int) clickY) {

                                        count[i]++;
                                        if(count[i]>5)
                                            worry++;
                                        added=true;
                                    }

                                }

                            if(!added)
                                matchList.add(click);

                        }

                        Log.e("worry", String.valueOf(worry));
                return (worry > 10);
    }

}
