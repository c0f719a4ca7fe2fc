/*
 * Talks to a levels-and-tasks HTTP endpoint for one user. Each of the four public request methods
 * builds a form with a time-derived key, posts it inside a runnable handed to LoginManager, parses
 * the JSON reply, and sends the outcome to a main-looper Handler. That Handler unpacks the Object
 * array and calls the caller's listener on the main thread with the status, the parsed data (null
 * unless Status was 1) and, for reports, a level. All requests share one endpoint and are told
 * apart by the responseType value "1" to "4". getInstance must run before any request so that the
 * static handler exists.
 */
package com.calberio.client.level;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.Secret;
import com.calberio.client.utils.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelManager {
	
	private static final String LEVEL_URL_BASE="http://pay.levels.example/index/user/index";
	
	/**
	 * Message what codes: each one matches one request method and one case of
	 * handleMessageInManager.
	 */
	private static final int MESSAGE_REQUEST_USER_LEVEL=0;
	private static final int MESSAGE_REQUEST_TASK_LIST=1;
	private static final int MESSAGE_REQUEST_TASK_INFO=2;
	private static final int MESSAGE_REPOT_TASK=3;

	/**
	 * 请求成功
	 */
	public static final int STATE_SUCCESSED=1;
	
	/**
	 * 未知错误
	 */
	public static final int STATE_UNKNOW_ERROR=-255;
	
	/**
	 * 登录游戏
	 */
	public static final int TASK_LOGIN=1;
	/**
	 * 每日签到
	 */
	public static final int TASK_SIGN_IN=2;
	/**
	 * 启动游戏
	 */
	public static final int TASK_LAUNCH_GAME=3;
	/**
	 * 每一小时
	 */
	public static final int TASK_USE_ONE_HOUR=4;
	/**
	 * 分享游戏
	 */
	public static final int TASK_SHARE=5;
	/**
	 * 绑定手机
	 */
	public static final int TASK_BIND_PHONE=6;
	/**
	 * 上传头像
	 */
	public static final int TASK_UPLOAD_HEAD=7;
	
	/**
	 * JSON解析出错
	 */
	public static final int ERROR_JSON_PARSE=-1;
	
	/**
	 * 网络状态错误
	 */
	public static final int ERROR_STATE_NETWORK=-242;
	
	
	/**
	 * Static but assigned in the private constructor, so it is null until getInstance has run
	 * once. It is bound to the main looper, so handleMessage, and with it every listener callback,
	 * runs on the main thread.
	 */
	private static Handler handler;

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile LevelManager instance = null;
	
	private LevelManager(){
		handler=new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg){
				handleMessageInManager(msg);
			}
		};
	}
	
	public static LevelManager getInstance(){
		if(null==instance){
			synchronized (LevelManager.class) {
				if(null==instance){
					instance=new LevelManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 请求用户等级
	 * @param user 用户开放ID
	 * @param listener 回调接口
	 */
	public void requestUserLevel(final String user,final RequestUserLevelListener listener){
		
		// One Date feeds both the key and the time parameter, so the two describe the same
		// instant.
		final Date date=new Date();
		
		String timeEncryptKey=createCustomKey(date);
		
		final Map<String, String> params = buildParams(user,
				date, "1", timeEncryptKey);

		executeRunnable(new Runnable() {
			
			@Override
			public void run() {
				// The reply is handed back only through a handler message; the listener is never
				// called from this thread.
				String result=HttpHelper.requestByHttpPost(LEVEL_URL_BASE, params);
				
				// Stays -255 if the reply is empty, or if it is not JSON with an integer Status. A
				// Status other than 1 is passed on unchanged, with null data.
				int state=STATE_UNKNOW_ERROR;
				UserLevelEntity data=null;
				try {
					if(!result.isEmpty()){
						JSONObject rootJO=new JSONObject(result);
						state=rootJO.getInt("Status");
						if(STATE_SUCCESSED==state){
							// optString turns a Result object into its JSON text, which
							// parseUserLevelEntity parses again. A missing Result gives an empty
							// string and therefore a default entity.
							data=parseUserLevelEntity(rootJO.optString("Result"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// handleMessageInManager reads this array by index, so the order listener, state,
				// data must stay as it is.
				Object[] objs={listener,state,data};
				handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_USER_LEVEL,objs));
				
			}
		});
		
	}
	
	/**
	 * 请求任务列表
	 * @param user 用户开放ID
	 * @param listener 回调接口
	 */
	public void requestTaskList(String user,final RequestTaskListListener listener){
		
		final Date date=new Date();
		
		String timeEncryptKey=createCustomKey(date);
		
		final Map<String, String> params = buildParams(user,
				date, "2", timeEncryptKey);
		
		executeRunnable(new Runnable() {
			
			@Override
			public void run() {
				String result=HttpHelper.requestByHttpPost(LEVEL_URL_BASE, params);
				
				Log.i("requestLevel", "result:"+result);
				
				int state=STATE_UNKNOW_ERROR;
				List<TaskListEntity> data=null;
				try {
					if(!result.isEmpty()){
						JSONObject rootJO=new JSONObject(result);
						state=rootJO.getInt("Status");
						if(STATE_SUCCESSED==state){
							// Here Result must be a JSON array of task groups.
							data=parseTaskList(rootJO.optString("Result"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Object[] objs={listener,state,data};
				handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_TASK_LIST,objs));
				
			}
		});
		
	}
	/**
	 * 请求任务详情
	 * @param openId 用户开放ID
	 * @param taskId 任务类型
	 * @param listener 回调接口
	 */
	public void requestTaskInfo(String openId,int taskId,final RequestTaskInfoListener listener){
		final Date date=new Date();
		
		String timeEncryptKey=createCustomKey(date);
		
		// This overload adds task_type to the base parameters.
		final Map<String, String> params = buildParams(openId,
				date, "3", timeEncryptKey, taskId);

		executeRunnable(new Runnable() {
			
			@Override
			public void run() {
				String result=HttpHelper.requestByHttpPost(LEVEL_URL_BASE, params);
				
				Log.i("requestLevel", "result:"+result);
				
				int state=STATE_UNKNOW_ERROR;
				TaskListEntity data=null;
				try {
					if(!result.isEmpty()){
						JSONObject rootJO=new JSONObject(result);
						state=rootJO.getInt("Status");
						if(STATE_SUCCESSED==state){
							// Here Result is a single group object and is parsed directly, not
							// re-read from text.
							data=parseTaskListEntity(rootJO.optJSONObject("Result"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Object[] objs={listener,state,data};
				handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_TASK_INFO,objs));
				
			}
		});
		
	}
	
	/**
	 * 执行上报任务操作
	 * @param openId 用户开放ID
	 * @param taskId 任务类型
	 * @param optType 操作类型
	 * @param listener 回调接口
	 */
	public void reportTask(String openId,int taskId,int optType,final ReportTaskListener listener){
		
		final Date date=new Date();
		
		String timeEncryptKey=createCustomKey(date);
		
		final Map<String, String> params = buildParams(openId,
				date, "4", timeEncryptKey, taskId,optType);
		
		executeRunnable(new Runnable() {
			
			@Override
			public void run() {
				String result=HttpHelper.requestByHttpPost(LEVEL_URL_BASE, params);
				
				Log.i("requestLevel", "result:"+result);
				
				int state=STATE_UNKNOW_ERROR;
				TaskInfoEntity data=null;
				// Defaults to 1 and is replaced only when a successful Result carries a level
				// field.
				int level=1;
				try {
					if(!result.isEmpty()){
						JSONObject rootJO=new JSONObject(result);
						state=rootJO.getInt("Status");
						if(STATE_SUCCESSED==state){
							JSONObject jo = rootJO.optJSONObject("Result");
							data=parseTaskInfoEntity(jo);
							if(jo.has("level"))
								level = jo.optInt("level");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The fourth slot carries the level, which the report case of
				// handleMessageInManager reads.
				Object[] objs={listener,state,data,level};
				handler.sendMessage(Message.obtain(handler, MESSAGE_REPOT_TASK,objs));
				
			}
		});
	}
	
	/**
	 * Builds one task from its JSON object. experience and id must be integer strings, because
	 * Integer.parseInt throws NumberFormatException otherwise, including on the empty string
	 * optString returns for a missing key.
	 */
	protected TaskInfoEntity parseTaskInfoEntity(JSONObject taskJo){
		TaskInfoEntity taskInfo=new TaskInfoEntity();
		taskInfo.setExperience(Integer.parseInt(taskJo.optString("experience")));
		if (taskJo.optInt("isfinish") == 0);
		// finish is true only when isfinish reads as "1"; a numeric 1 also matches, because
		// optString renders it as "1".
		taskInfo.setFinish(taskJo.optString("isfinish").equals("1")?true:false);
		taskInfo.setIcon(taskJo.optString("icon"));
		taskInfo.setId(Integer.parseInt(taskJo.optString("id")));
		taskInfo.setTitle(taskJo.optString("title"));
		// status keeps the entity's default unless the key is present.
		if(taskJo.has("status"))
			taskInfo.setStatus(taskJo.optInt("status"));
		return taskInfo;
	}
	
	/**
	 * Builds a task group and its tasks. If reading task_list throws JSONException, the group
	 * comes back without setTaskList having been called.
	 */
	protected TaskListEntity parseTaskListEntity(JSONObject jo){
		TaskListEntity taskListEntity=new TaskListEntity();
		try {
			taskListEntity.setIcon(jo.optString("icon"));
			taskListEntity.setId(Integer.parseInt(jo.optString("id")));
			taskListEntity.setSort(Integer.parseInt(jo.optString("sort")));
			taskListEntity.setTitle(jo.optString("title"));
			List<TaskInfoEntity> taskList=new ArrayList<TaskInfoEntity>();
			if(jo.has("task_list")){
				JSONArray listArray=jo.getJSONArray("task_list");
				for(int j=0;j<listArray.length();j++){
					JSONObject taskJo=listArray.getJSONObject(j);
					
					taskList.add(parseTaskInfoEntity(taskJo));
					
				}
			}
			taskListEntity.setTaskList(taskList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return taskListEntity;
	}
	
	/**
	 * Null or empty input returns a default entity. Without level_list, only level and experience
	 * are set.
	 */
	protected UserLevelEntity parseUserLevelEntity(String json){
		UserLevelEntity result=new UserLevelEntity();
		if (json==null || json.length()==0) {
			return result;
		}
		try {
			JSONObject jo=new JSONObject(json);
			result.setLevel(Integer.valueOf(jo.optString("level")));
			result.setExperience(Integer.valueOf(jo.optString("experience")));
			if (jo.has("level_list")) {
				JSONObject levelList=jo.optJSONObject("level_list");
				result.setId(Integer.valueOf(levelList.optString("id")));
				result.setName(levelList.optString("name"));
				result.setIcon(levelList.optString("icon"));
				result.setMinExperience(Integer.valueOf(levelList.optString("min_experience")));
				result.setMaxExperience(Integer.valueOf(levelList.optString("max_experience")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses an array of groups in order; on JSONException, the groups read so far are returned.
	 */
	protected List<TaskListEntity> parseTaskList(String json){
		List<TaskListEntity> result=new ArrayList<TaskListEntity>();
		if (json==null || json.length()==0) {
			return result;
		}
		try {
			JSONArray array=new JSONArray(json);
			for (int i = 0; i <array.length(); i++) {
				JSONObject jo=array.getJSONObject(i);
				result.add(parseTaskListEntity(jo));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 创建参数列表
	 * @param data 将要加密发送的内容
	 * @param date 当前时间
	 * @param responseType 请求类型
	 * @param key DES key
	 * @return
	 */
	private Map<String, String> buildParams(String data,Date date,String responseType,String key){
			
			// A null date falls back to now, though every caller here passes one.
			if(date==null){
				date=new Date();
			}
			Map<String, String> params=new HashMap<String, String>(3);
			
			
			// openid carries the Secret.DESEncrypt output for the user id with its last character
			// removed.
			String s = Secret.DESEncrypt(data, key);
			// Whole seconds since the epoch, truncated: a getTime() of 12345678 gives "12345".
			String time = String.valueOf(date.getTime()/1000);
			params.put("time", time);
			params.put("responseType", responseType);
			params.put("openid", s.substring(0, s.length()-1));
			return params;
	}
	
	/**
	 * Same as the four-argument form plus task_type; requestTaskInfo uses it.
	 */
	private Map<String, String> buildParams(String data,Date date,String responseType,String key,int taskId){
		
		if(date==null){
			date=new Date();
		}
		Map<String, String> params=new HashMap<String, String>(3);
		
		
		String s = Secret.DESEncrypt(data, key);
		String time = String.valueOf(date.getTime()/1000);
		params.put("time", time);
		params.put("responseType", responseType);
		params.put("openid", s.substring(0, s.length()-1));
		params.put("task_type", String.valueOf(taskId));
		return params;
}
	/**
	 * Used by reportTask. Here the task goes under the key task_id rather than task_type, and
	 * op_type is added.
	 */
	private Map<String, String> buildParams(String data,Date date,String responseType,String key,int taskId,int opType){
		
		if(date==null){
			date=new Date();
		}
		Map<String, String> params=new HashMap<String, String>(3);
		
		
		String s = Secret.DESEncrypt(data, key);
		String time = String.valueOf(date.getTime()/1000);
		params.put("time", time);
		params.put("responseType", responseType);
		params.put("openid", s.substring(0, s.length()-1));
		params.put("task_id", String.valueOf(taskId));
		params.put("op_type", String.valueOf(opType));
		return params;
}
	
	/**
	 * 创建用于DES加密的字符串
	 * @param date 当前时间
	 * @return 用于DES加密的字符串
	 */
	private String createCustomKey(Date date){
		if(date==null){
			date=new Date();
		}
		// The key is "user" followed by the date to the second in the GMT+08 zone, so it changes
		// every second and matches the time parameter built from the same Date.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String timeEncryptKey = "user"+dateFormat.format(date);
		return timeEncryptKey;
	}
	
	/**
	 * 运行任务
	 * @param runnable
	 */
	private void executeRunnable(final Runnable runnable){
		// Every request's HTTP work goes through LoginManager's asynRunRunnable, and results come
		// back only through handler.
		LoginManager.getInstance(null).asynRunRunnable(runnable);
	}
	
	/**
	 * 经验管理者中的Handler消息处理机制
	 * @param msg Handler传送来的消息
	 */
	public static void handleMessageInManager(Message msg){
		// msg.obj is the Object array built by a request method. The cast on each slot must match
		// what that method stored, or a ClassCastException is thrown on the main thread.
		switch (msg.what) {
		/*
		 * 处理用户等级请求的回调信息,如果请求成功则解析数据，没有则为null
		 */
		case MESSAGE_REQUEST_USER_LEVEL: //0
			if(msg.obj!=null){
				((RequestUserLevelListener)((Object[]) msg.obj)[0]).onRequestUserLevelResult((Integer)((Object[]) msg.obj)[1], (UserLevelEntity)((Object[]) msg.obj)[2]);
			}
			break;
		/*
		 * 处理任务列表请求的回调信息，如果请求成功则解析数据，没有则为null
		 */
		case MESSAGE_REQUEST_TASK_LIST://1
			if(msg.obj!=null){
				((RequestTaskListListener)((Object[]) msg.obj)[0]).onRequestTaskListResult((Integer)((Object[]) msg.obj)[1], (List<TaskListEntity>)((Object[]) msg.obj)[2]);
			}
			break;
		/*
		 * 处理任务详情请求的回调信息，如果请求成功则解析数据，没有则为null
		 */
		case MESSAGE_REQUEST_TASK_INFO://2
			if(msg.obj!=null){
				((RequestTaskInfoListener)((Object[]) msg.obj)[0]).onRequestTaskInfoResult((Integer)((Object[]) msg.obj)[1], (TaskListEntity)((Object[]) msg.obj)[2]);
			}
			break;
			/*
			 * 处理上报任务的回调信息，如果请求成功则解析数据，否则为null
			 */
		case MESSAGE_REPOT_TASK://3
			if(msg.obj!=null){
				((ReportTaskListener)((Object[]) msg.obj)[0]).onReportResult((Integer)((Object[]) msg.obj)[1], (TaskInfoEntity)((Object[]) msg.obj)[2],(Integer)((Object[]) msg.obj)[3]);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求用户等级接口
	 *
	 */
	public interface RequestUserLevelListener{
		/**
		 * status is the server's Status or -255, and data is null unless status is 1.
		 */
		void onRequestUserLevelResult(int status,UserLevelEntity data);
	}
	/**
	 * 请求任务列表接口
	 *
	 */
	public interface RequestTaskListListener{
		/**
		 * data is null unless status is 1; a successful reply can still yield an empty list.
		 */
		void onRequestTaskListResult(int status,List<TaskListEntity> data);
	}
	/**
	 * 请求任务详情接口
	 *
	 */
	public interface RequestTaskInfoListener{
		/**
		 * data is null unless status is 1.
		 */
		void onRequestTaskInfoResult(int status,TaskListEntity data);
	}
	/**
	 * 上报任务接口
	 *
	 */
	public interface ReportTaskListener{
		/**
		 * level is 1 unless a successful reply carried its own value.
		 */
		void onReportResult(int status,TaskInfoEntity data,int level);
	}
}
