/*
 * Shows a video in a window scaled to 80% of the display and, in training mode with a nonzero
 * AppActivity.showTime, shows a prompt asking whether to continue that can be answered by tap or
 * by voice. onCreate builds the player and starts playback with a one-second countdown of the
 * shared showTime, then sets up speech recognition, shows the prompt and starts listening.
 * Recognized segments come back through RecognizeResultListener and PinyinCommandTask, which call
 * clickOkCall or clickCancelCall just as the dialog buttons do. When the countdown runs out the
 * activity finishes, and stopViewPlay, called from onStop, reports the remaining showTime and
 * playback progress to the JavaScript side once.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.garlanor.proj.R;

import android.support.v4.content.ContextCompat;

import org.slf4j.LoggerFactory;

import speech.sdk.core.SpeechClient;
import speech.sdk.core.audio.source.AudioDataSource;
import speech.sdk.core.auth.CredentialProvider;
import speech.sdk.core.exception.ClientException;
import app.listener.AudioListener;
import app.listener.SessionListener;
import app.listener.SpeechListener;
import app.log.Logger;
import app.model.SpeechRequest;
import app.model.config.ClientConfig;
import app.model.config.EngineModelType;
import app.model.config.ModelSpec;
import speech.sdk.core.settings.ClientSettings;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class VideoPlayView extends Activity {
    private static final String TAG = "VideoPlayView";
    /**
     * Set after the JavaScript report has been sent; stops stopViewPlay from sending it again.
     */
    private boolean isClose = false;
    /**
     * True while a countdown runs; stopViewPlay reports to JavaScript only when it is set.
     */
    private boolean open = false;

    private SuperPlayerView playerView;
    private SuperPlayerModel model = null;
    SpeechClient aaiClient;
    AlertDialog alertDialog;
    AlertDialog configDialog;
    AlertDialog.Builder builder;
    /**
     * Main-looper handler created in initSpeechRecognition; the speech listeners and
     * clickOpenSpeechFunc post to it, so they need that method to have run first.
     */
    Handler handler;
    /**
     * Fires CountdownTask on its own thread; exists only when playWithModel starts a countdown.
     */
    Timer timer;

    /**
     * Logs under AppActivity's class name, so log lines from this screen's speech callbacks appear
     * among AppActivity's entries.
     */
    static final org.slf4j.Logger logger = LoggerFactory.getLogger(AppActivity.class);
    /**
     * One request code is used for the whole batch of permissions requested in checkPermissions,
     * not only storage.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private final String PERFORMANCE_TAG = "PerformanceTag";

    AudioListener audioRecognizeStateListener;
    SpeechListener audioRecognizeResultlistener;
    SessionListener audioRecognizeTimeoutListener;
    /**
     * Recognition text by sequence number, in first-arrival order; cleared when a new recognition
     * starts and rendered by buildMessage.
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<>();

    /**
     * Request id from the latest onStartRecord, 0 before any; used to cancel that request.
     */
    int currentRequestId = 0;

    CredentialProvider credentialProvider;
    /**
     * Read by RecordStateListener to decide whether audio is copied to a PCM file;
     * clickOpenSpeechFunc sets it true again before each start.
     */
    boolean isSaveAudioRecordFiles = true;

    /**
     * Only assigned here, so clickOpenSpeechFunc always takes the startRecognize path.
     */
    private boolean switchToDeviceAuth = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shrinks the window to 80% of each display dimension with no dimming, so what lies behind
        // stays visible.
        changeWindowsScale(0.8f);

        // Also starts playback and, in training mode, the countdown whose expiry finishes this
        // activity.
        addPlayerView();

        // The resume prompt appears only under the same condition that starts the countdown in
        // playWithModel: training mode with a nonzero showTime. Voice answers it too.
        if(AppActivity.isTrain) {
            if (AppActivity.showTime != 0) {
                // The order matters: initSpeechRecognition creates the handler, listeners and
                // client that clickOpenSpeechFunc uses.
                initSpeechRecognition();
                showAlertDialog();
                clickOpenSpeechFunc();
            }
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the one after the countdown calls finish, so the player is
        // paused and reset and the JavaScript report goes out.
        stopViewPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }


    private void addPlayerView() {
        Log.e(TAG, "addPlayerView: 添加视频播放");
        playerView = new SuperPlayerView(this);
        playerView.setCurActivity(VideoPlayView.this);
        //基础播放
        model = new SuperPlayerModel();
        model.appId = AppActivity.txyPlayAppId;
        model.url = AppActivity.txyPlayUrl;

        setContentView(playerView);
        // 设置中断还是暂停
        playerView.setIsTrain(AppActivity.isTrain);
        // 设置中断时间
        playerView.setShowTime(AppActivity.showTime);

        // Playback begins only after the view is the content view and has its training flag and
        // show time set.
        playWithModel();
    }

    /**
     * 更改播放窗口大小的
     * @param scale 播放窗口的大小范围 0 -1.0 之间的数
     */
    private void changeWindowsScale(Float scale) {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080 x 1920 display with scale 0.8 gives an 864 x 1536 window; the int cast
        // truncates any fraction.
        lp.height = (int)(display.getHeight() * scale);
        lp.width = (int)(display.getWidth() * scale);
        // A zero dim amount keeps the screen behind the window from being darkened.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
    }

    private void showAlertDialog() {
        // Both buttons route to the same methods the voice commands call, so a tap and a spoken
        // answer have the same effect.
        builder = new AlertDialog.Builder(this);
        alertDialog = builder.setMessage("是否继续播放")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clickOkCall();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clickCancelCall();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 隐藏前面的标题栏
     */
    private void hideToolBar() {
        getActionBar().hide();
    }

    private void playWithModel() {
        playerView.playWithModel(model);
        Log.e(TAG, "run: " +   AppActivity.showTime + "秒后退出该界面");
        if(AppActivity.isTrain) {
            if (AppActivity.showTime != 0) {
                // Marks the countdown as running so stopViewPlay will report when the activity
                // stops.
                open = true;
                timer = new Timer();
                // First tick after one second, then one per second; with showTime 3 the third tick
                // takes it to 0 and the activity finishes about three seconds in.
                timer.schedule(new CountdownTask(), 1000, 1000);
            }
        }
    }

    /**
     * Runs on the Timer's thread and decrements the shared AppActivity.showTime. Once it reaches
     * zero or below, it stops the timer, dismisses the resume and config prompts (shown whenever the
     * countdown runs) and finishes the activity, which leads to onStop and the report to JS.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            AppActivity.showTime--;
            if (AppActivity.showTime <= 0) {
                // cancel stops further ticks; purge then clears cancelled tasks from the timer's
                // queue.
                timer.cancel();
                timer.purge();
                alertDialog.dismiss();
                configDialog.dismiss();
                finish();
            }
        }
    }

    // 初始化
    private void initSpeechRecognition() {
        Log.e(TAG, "initSpeechRecognition: 初始化语音识别" );
        // Bound to the main looper so work posted from SDK callbacks and background threads runs
        // on the main thread.
        handler = new Handler(getMainLooper());

        // Permission requests are asynchronous, so setup continues without waiting for the user's
        // answer.
        checkPermissions();
        credentialProvider = new MyCredentialProvider();

        // Caps recognition and slice concurrency at 1.
        ClientSettings.setMaxRecognizeConcurrency(1);
        ClientSettings.setMaxSliceConcurrency(1);

        audioRecognizeResultlistener = new RecognizeResultListener(this);
        audioRecognizeStateListener = new RecordStateListener(this);
        // Session open and close callbacks only log localized timeout strings on the main thread.
        audioRecognizeTimeoutListener = new SessionListener() {
            @Override
            public void onOpen(SpeechRequest request) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: " + getString(R.string.end_voice_timeout) );
                    }
                });
            }

            @Override
            public void onClose(SpeechRequest request) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: " +  getString(R.string.start_voice_timeout));
                    }
                });
            }
        };
        // Created once per activity; on ClientException the error is logged and aaiClient stays
        // null, which clickCancelSpeechFunc reports as not cancellable.
        if (aaiClient == null) {
            try {
                Log.e(TAG, "onCreate:switchToDeviceAuth false");
                aaiClient = new SpeechClient(this, 0, 0, "YOUR_SECRET_ID", "YOUR_SECRET_KEY", credentialProvider);
            } catch (ClientException e) {
                e.printStackTrace();
                Logger.logDebug(logger, e.toString());
            }
        }

        // This confirmation dialog is kept in configDialog so CountdownTask can dismiss it; its
        // button only closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.confirm_config));
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        configDialog = dialog.show();
    }

    // 停止播放视频 并回调cocos2dx相关信息
    private void stopViewPlay() {
        Log.e(TAG, "onPause: 暂停播放");
        // The player is paused and reset on every stop, even outside training mode.
        playerView.onPause();
        Log.e(TAG, "onPause: 重置播放器");
        playerView.resetPlayer();

        if(AppActivity.isTrain) {
            // 是训练 表示关闭当前activity ,则返回到首页
            if(open) {
                // Guards the report so it is sent at most once per activity even if onStop runs
                // again.
                if(isClose) {
                    return;
                }
                open = false;
                timer.cancel();
                Log.e(TAG, "stopViewPlay: 关闭计时器");
                Log.e(TAG, "onDestroy: 是眼肌训练就返回到主页");
                Log.e(TAG, "stopViewPlay: playerView.getCurrentProgress()= " + playerView.getCurrentProgress() );
                // Both values are quoted into a JS call, e.g. showTime 0 and progress 42 give
                // cc.JNIHelper.backToMainFromAndroid('0','42');.
                String backToMainScript = String.format("cc.JNIHelper.backToMainFromAndroid('%s','%s');", AppActivity.showTime, playerView.getCurrentProgress());
                // The script is evaluated on the cocos GL thread, where the JavaScript engine
                // runs.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(backToMainScript);
                    }
                });
                isClose = true;
            }

        }
    }


    /**
     *
     * @param permission  需要增加的权限
     */
    private void addPermission(List<String> permissionsList, String permission) {
        // Only permissions not yet granted are collected, so an already-granted one is not
        // requested again.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    /**
     * 将字符串中的汉字转换为拼音
     *
     * @param str
     * @return
     */
    final String chineseToPinyin(String str) {
        // Output is lowercase without tone numbers, with ü kept as a Unicode character.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        // Only the ends are trimmed; inner spaces and other non-Chinese characters are copied
        // unchanged, e.g. "确定 ok" gives "queding ok".
        char[] ch = str.trim().toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            // The range U+4E00 to U+9FA5 covers the common CJK ideographs; each such character is
            // replaced by its first pinyin reading, so a character with several readings always
            // uses the first one listed.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                String[] temp = null;
                try {
                    temp = PinyinHelper.toHanyuPinyinStringArray(ch[i], defaultFormat);
                    result.append(temp[0]);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                result.append(Character.toString(c));
            }
        }
        return result.toString();
    }

    final String buildMessage(Map<String, String> resMap) {
        // Values are joined in map order, each followed by CRLF; e.g. {"0":"你好","1":"确定"} gives
        // "你好\r\n确定\r\n", and an empty map gives an empty string.
        StringBuffer msgBuffer = new StringBuffer();
        for(Map.Entry<String,String> entry : resMap.entrySet()){
            msgBuffer.append(entry.getValue() + "\r\n");
        }
        return msgBuffer.toString();
    }

    /**
     * 获取去除逗号和句号的文本
     * @param str
     * @return
     */
    final String textDepunctuate(String str) {
        // Only the full-width comma and period are removed; ASCII punctuation and other marks such
        // as "？" stay.
        String afterText = str.replace("，", "");
        afterText = afterText.replace("。", "");
        return afterText;
    }

    private void clickOpenSpeechFunc() {

        Log.e(TAG, "clickOpenSpeechFunc: 开启语言识别");
        if(aaiClient != null) {
            Log.e(TAG, "onClick: aaiClient 不为空 停止当前");
            // Cancels the request started last before starting another, so only one recognition
            // runs; the returned flag is only logged.
            boolean taskExist = aaiClient.cancel(currentRequestId);
            Logger.logDebug(logger, "taskExist=" + taskExist);
        }

        Logger.logDebug(logger, "the start button has clicked..");
        // Clears earlier results so buildMessage reflects only the new recognition.
        resMap.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        final SpeechRequest.Builder mRecognizeRequestBuilder = new SpeechRequest.Builder();
        // Forced on each start, so every recognition begins by recording a PCM file.
        isSaveAudioRecordFiles = true;
        if (isSaveAudioRecordFiles) {
            mRecognizeRequestBuilder
                    .setModel(new AudioDataSource());
        }
        mRecognizeRequestBuilder.setSpec(new ModelSpec(EngineModelType.EngineModelType16K.getCode(), 0));
        mRecognizeRequestBuilder.setSampleRate(0);
        mRecognizeRequestBuilder.setChannelCount(0);
        mRecognizeRequestBuilder.setBufferSize(0);
        mRecognizeRequestBuilder.setMode(1);
        mRecognizeRequestBuilder.setTimeout(1);
        final SpeechRequest request = mRecognizeRequestBuilder.build();

        ClientConfig.Builder clientConfigBuilder = new ClientConfig.Builder();
        clientConfigBuilder.setLogEnabled(true);
        clientConfigBuilder.setReadTimeout(3600000);
        clientConfigBuilder.setConnectTimeout(500);
        clientConfigBuilder.setPingInterval(80);

        final ClientConfig clientConfig = clientConfigBuilder.build();

        // Recognition is started from a new thread rather than the main thread that calls this
        // from onCreate.
        new Thread(new Runnable() {
            public void run() {
                if (switchToDeviceAuth) {
                    Log.e(TAG, "run: switchToDeviceAuth true");
                    aaiClient.startRecognizeWithDeviceAuth(request, audioRecognizeResultlistener, audioRecognizeStateListener,
                            audioRecognizeTimeoutListener, clientConfig);
                } else {
                    Log.e(TAG, "run: switchToDeviceAuth false");
                    aaiClient.startRecognize(request, audioRecognizeResultlistener, audioRecognizeStateListener,
                            audioRecognizeTimeoutListener, clientConfig);
                }
            }
        }).start();
    }

    final void clickCancelSpeechFunc() {
        // Called from PinyinCommandTask before acting on a command, so listening stops once an
        // answer is heard.
        Logger.logDebug(logger, "取消实时语言识别");

        // The cancel call runs on a background thread; a failed cancel, or a missing client, is
        // logged on the main thread via the handler.
        new Thread(new Runnable() {
            public void run() {
                if (aaiClient == null || !aaiClient.cancel(currentRequestId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "run: " + getString(R.string.cant_cancel));
                        }
                    });
                }
            }
        }).start();
    }

    /**检查定位、麦克风、读写、网络、电话状态、相机权限 */
    private void checkPermissions() {
        List<String> permissionsList = new LinkedList<>();

        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.RECORD_AUDIO);
        addPermission(permissionsList, Manifest.permission.INTERNET);
        addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
        addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermission(permissionsList, Manifest.permission.CAMERA);

        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    final void clickCancelCall() {
        // Resumes playback from the current position without seeking, unlike clickOkCall.
        playerView.toPlayResume();
    }

    final void clickOkCall() {
        // 确定继续播放
        // 从中断那里接着播放
        playerView.seekToPos(AppActivity.playTime);
        // Resume follows the seek so playback restarts at AppActivity.playTime, read when this
        // method runs.
        playerView.toPlayResume();
    }

}
