/*
 * Turns spoken Chinese into taps. A speech recognizer, either with its dialog or listening
 * directly, streams partial results into the shared resultSB buffer, and parseIatResult pulls the
 * words out of each JSON chunk. On the last chunk the dialog path reduces the text to pinyin
 * initials with cn2FirstSpell and looks that key up in speechCmd, first exactly and then as a
 * contained substring. The found coordinates go to sendPoint as a press followed by a release.
 * Each utterance should begin with startSpeech, because it empties the buffer that both listeners
 * append to.
 */
package com.calberio.autoconfig.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.calberio.autoconfig.entity.SpeechCommandEntity;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("ShowToast")
final class SpeechManager {
	/**
	 * Holds the object most recently built by attach.
	 */
	private static SpeechManager instance;
	private boolean isShowSpeechDialog = true;
    private SpeechRecognizer mIat;
    private RecognizerDialog iatDialog;
    private Toast mToast;
    private StringBuilder resultSB = new StringBuilder();
    
    /**
     * Used by both the dialog and the recognizer; any nonzero init code is shown to the user as a
     * tip together with the code.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        	TL.d("autoconfig debug", "SpeechRecognizer init() code = " + code);
            if (code != 0) {
        		showTip("初始化失败,错误码："+code);
            }
        }
    };
    
    public boolean isShowSpeechDialog() {
		return isShowSpeechDialog;
	}

	public void setShowSpeechDialog(boolean isShowSpeechDialog) {
		this.isShowSpeechDialog = isShowSpeechDialog;
	}

	/**
	 * Builds a new manager on every call and replaces the stored one, so the listeners and command
	 * table of an earlier instance are not carried over.
	 */
	public static SpeechManager attach(Context context) {
		instance = new SpeechManager(context);
		return instance;
	}
    
    private SpeechManager() {
    }
    
    /**
     * recognizerDialogListener is a field initializer, so it already exists when this body runs
     * and setListener receives a non-null listener; the default command table is filled last.
     */
    private SpeechManager(Context context) {
		iatDialog = new RecognizerDialog(context, mInitListener);
		iatDialog.setListener(recognizerDialogListener);
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		// One Toast is kept and re-texted by showTip, so consecutive tips replace each other
		// instead of stacking.
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		initSpeechCmd();
	}
    
    /**
     * Empties the buffer in place, so both listeners keep appending to the same object.
     */
    public void clearResult() {
    	resultSB.delete(0, resultSB.length());
    }
    
    /**
     * The first call resets all earlier dialog parameters before the rest are set; only iatDialog
     * is configured here, not mIat.
     */
    public void setParam(){
		// 清空参数
		iatDialog.setParameter("params", null);
		// 设置语言
		iatDialog.setParameter("language", "zh_cn");
		// 设置语音前端点
		iatDialog.setParameter("vad_bos", "4000");
		// 设置语音后端点
		iatDialog.setParameter("vad_eos", "700");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		iatDialog.setParameter("asr_ptt", "0");
		// 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		iatDialog.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
	}
    
    /**
     * Each chunk holds a "ws" array, and the "w" of the first "cw" candidate of every entry is
     * concatenated, e.g. {"ws":[{"cw":[{"w":"点"}]},{"cw":[{"w":"赞"}]}]} gives "点赞". On bad JSON
     * the trace is printed and whatever was appended before the failure is returned, possibly "".
     */
    private String parseIatResult(String json) {//返回识别的文字字符串
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONObject wsResultObj = words.getJSONObject(i);
				ret.append(wsResultObj.getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
    
    /**
     * Characters above 128 become the first letter of their first lowercase, toneless pinyin
     * reading, and those without a reading (such as "，") are dropped. Lower characters pass
     * through with their case kept. The final replaceAll strips non-word characters, so "点赞!"
     * gives "dz".
     */
    public static String cn2FirstSpell(String chinese) { 
        StringBuffer pybf = new StringBuffer(); 
        char[] arr = chinese.toCharArray(); 
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat(); 
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE); 
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); 
        for (int i = 0; i < arr.length; i++) { 
            if (arr[i] > 128) { 
                try { 
                    String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat); 
                    if (_t != null) {
                        pybf.append(_t[0].charAt(0)); 
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) { 
                    e.printStackTrace(); 
                } 
            } else { 
                pybf.append(arr[i]); 
            } 
        } 
        return pybf.toString().replaceAll("\\W", "").trim(); 
    }
    
    private void showTip(String str) {
		mToast.setText(str);
		mToast.show();
	}
    
    /**
     * Only this listener maps speech to taps; it matches once, on the last chunk, against the
     * whole buffered text.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(com.iflytek.cloud.RecognizerResult results, boolean isLast) {
            String text = parseIatResult(results.getResultString());
            resultSB.append(text);
            if (isLast) {
            	String key = cn2FirstSpell(resultSB.toString());
            	SpeechCommandEntity point = speechCmd.get(key);
            	if (null == point) {//没有完全匹配的指令时，取第一个被包含的指令
            		// Keys are tried in HashMap iteration order, not by length. For a spoken key
            		// "qxyb", both "xy" and "xyb" are contained, and whichever is reached first
            		// fires. If no key matches, no tap is sent.
            		Iterator<String> iterator = speechCmd.keySet().iterator();
            		while (iterator.hasNext()) {
            			String tempkey = iterator.next();
            			if (key.contains(tempkey)) {
            				SpeechCommandEntity point1 = speechCmd.get(tempkey);
            				sendPoint(point1.getX(), point1.getY());
            				break;
            			}
            		}
            	} else {
            		sendPoint(point.getX(), point.getY());
            	}
            	// The recognized text is shown whether or not a command matched.
            	showTip(resultSB.toString());
            	TL.d("autoconfig debug", "speech cmd:" + resultSB.toString()+"," + key);
			}
        }

		public void onError(SpeechError speecherror) {
		}
    };
    
    /**
     * Used when the dialog is off; it only reports progress and text and never looks up commands
     * or sends taps.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = parseIatResult(results.getResultString());
			resultSB.append(text);
			if (isLast) {
				showTip(resultSB.toString());
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * Clearing first keeps text from the previous utterance out of the buffer and out of the
	 * lookup key.
	 */
	public void startSpeech() {
		clearResult();
		if (isShowSpeechDialog()) {
			iatDialog.show();
		} else {
			// A nonzero return means listening did not start; the tip shows that code.
			int ret = mIat.startListening(recognizerListener);
			if (ret != 0) {
				showTip("听写失败,错误码："+ret);
			} else {
				showTip("开始");
			}
		}
	}
	
	/**
	 * Sends the row with first column 1, blocks the calling thread for 50 ms, then sends it again
	 * with first column 0. The same array is used for both sends, and columns 3 and 4 stay 0.
	 */
	private void sendPoint(float x, float y) {
		// A row as the other taps send it: type, x, y, pointer id, action.
		float[][] value = new float[1][5];
		value[0][0] = 1;
		value[0][1] = x;
		value[0][2] = y;
		RemoteCommandManager.getInstance().sendTouchMessage(value);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		value[0][0] = 0;
		RemoteCommandManager.getInstance().sendTouchMessage(value);
	}
	
	/**
	 * Keys must be in cn2FirstSpell's output form (initials with no spaces or punctuation) to
	 * match.
	 */
	private Map<String, SpeechCommandEntity> speechCmd = new HashMap<String, SpeechCommandEntity>();
	// 指令的key为语音文字的拼音首字母
	private void initSpeechCmd() {
		// Several keys share coordinates, so different phrases can press the same point.
		speechCmd.put("dz", new SpeechCommandEntity(1660, 625));//点赞
		speechCmd.put("xyb", new SpeechCommandEntity(1660, 625));
		speechCmd.put("syb", new SpeechCommandEntity(500, 400));
		speechCmd.put("xz", new SpeechCommandEntity(800, 500));
		speechCmd.put("xy", new SpeechCommandEntity(800, 600));
		speechCmd.put("jryx", new SpeechCommandEntity(1635, 772));
		speechCmd.put("dygjn", new SpeechCommandEntity(1592, 945));
		speechCmd.put("degjn", new SpeechCommandEntity(1642, 770));
		speechCmd.put("dsgjn", new SpeechCommandEntity(1818, 725));
		speechCmd.put("htmd", new SpeechCommandEntity(1660, 625));
		speechCmd.put("xwxg", new SpeechCommandEntity(1592, 945));
		speechCmd.put("zrz", new SpeechCommandEntity(1642, 770));
		speechCmd.put("bmsg", new SpeechCommandEntity(1818, 725));
	};
	
	/**
	 * The given map is used as it is by later lookups, and the default table is dropped.
	 */
	public void setSpeechCmd(Map<String, SpeechCommandEntity> speechCmd) {
		this.speechCmd = speechCmd;
	}
}
