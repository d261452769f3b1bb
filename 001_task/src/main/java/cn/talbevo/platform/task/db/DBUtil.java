/*
 * Holds one process-wide MongoDB client and database handle built from TaskConfig, and exposes
 * static helpers for collections, counters, users and databases. init must run after
 * TaskConfig.init and before any helper, since the helpers dereference the static client or db;
 * destroy closes the client. The admin helpers take a database name and work through the same
 * client rather than through the configured db.
 */
package cn.talbevo.platform.task.db;

import cn.talbevo.platform.task.config.TaskConfig;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class DBUtil {
	private static MongoClient mongoClient;
	private static DB db;
	private static String host;
	private static String dbName;
	private static String username;
	private static String password;
	
	public static void init(){
		try {
			host = TaskConfig.mongodb_task_host;
			dbName = TaskConfig.mongodb_task_dbName;
			username = TaskConfig.mongodb_task_userName;
			password = TaskConfig.mongodb_task_password;

			// host may list several servers, e.g. "h1:27017,h2:27017" gives two ServerAddress
			// entries. A null host fails here and surfaces as MongoDBInitException.
			String[] hostArr = host.split("\\,");
			List<ServerAddress> serverList = new ArrayList<ServerAddress>();
			for (String h : hostArr) {
				serverList.add(new ServerAddress(h));
			}
			//如果没有帐号密码，credentialsList就不用配置
			List<MongoCredential> credentialsList = null;
			// Credentials are attached only when both username and password are non-blank, and
			// they are checked against dbName.
			if(username!=null&&username.trim().length()>0
			&&password!=null&&password.trim().length()>0){
				credentialsList = new ArrayList<MongoCredential>();
				credentialsList.add(MongoCredential.createCredential(username,dbName,password.toCharArray()));
			}

			// A life time of 0 and a socket timeout of 0 mean no limit in this driver; the other
			// values come from TaskConfig.
			MongoClientOptions options = MongoClientOptions
					.builder()
					.minConnectionsPerHost(TaskConfig.mongodb_task_minConnectionsPerHost)
					.connectionsPerHost(TaskConfig.mongodb_task_connectionsPerHost)
					.threadsAllowedToBlockForConnectionMultiplier(
							TaskConfig.mongodb_task_threadsAllowedToBlockForConnectionMultiplier)
					.maxWaitTime(TaskConfig.mongodb_task_maxWaitTime)
					.maxConnectionIdleTime(
							TaskConfig.mongodb_task_maxConnectionIdleTime)
					.maxConnectionLifeTime(0)
					.connectTimeout(TaskConfig.mongodb_task_connectTimeout).socketTimeout(0)
					.socketKeepAlive(false).build();
			mongoClient = new MongoClient(serverList,credentialsList, options);
			db = mongoClient.getDB(dbName);

		} catch (Exception e) {
			throw new MongoDBInitException("Fail to init mongodb!");
		}
	}
	
	public static void destroy(){
		// Does nothing when init never built a client.
		if(mongoClient!=null){
			mongoClient.close();
		}
	}
	
	public static DBCollection getColl(String name){
		return db.getCollection(name);
	}
	
	public static DBCollection createCollection(String name, BasicDBObject param){
		return db.createCollection(name, param);
	}
	
	public static boolean CollectionExists(String name){
		return db.collectionExists(name);
	}
	
	/**
	 * Only when the database has no "version" collection, a throwaway document is inserted into c1
	 * and the collection is dropped. The write makes MongoDB create the database, which it
	 * otherwise does lazily.
	 */
	public static void createDatabase(String dbName){
		DB database = mongoClient.getDB(dbName);
		boolean isExistColl = database.collectionExists("version");
		if (!isExistColl) {
			DBCollection c = database.getCollection("c1");
			BasicDBObject basicDBObject = new BasicDBObject();
			basicDBObject.append("f1", "v1");
			c.insert(basicDBObject);
			c.drop();
		}
	}
	
	public static void createUser(String dbName,String userName,String password){
		DB database = mongoClient.getDB(dbName);
		database.addUser(userName, password.toCharArray());
	}
	
	public static void dropUser(String dbName,String userName){
		DB database = mongoClient.getDB(dbName);
		database.removeUser(userName);
	}
	
	public static void dropDatabase(String dbName){
		DB database = mongoClient.getDB(dbName);
		database.dropDatabase();
	}
	
	/**
	 * Atomically increments value in the counter document with a matching name. Upsert creates the
	 * document if it is absent, so the first call returns 1, and returnNew gives the value after
	 * the increment.
	 */
	public static int nextValue(String counterName){
		BasicDBObject query = new BasicDBObject("name", counterName);
		BasicDBObject fields = new BasicDBObject("value", true);
		BasicDBObject update = new BasicDBObject("$inc",
				new BasicDBObject("value", 1));
		BasicDBObject newObj = (BasicDBObject)db.getCollection("counter").findAndModify(query, fields, null, false, update, true, true);
		
		return newObj.getInt("value");
	}
	
	public static void closeDBCursor(DBCursor dbCursor){
		if(dbCursor!=null){
			dbCursor.close();
		}
	}
	
	

	/**
	 * Loads config, connects and closes, in that sequence.
	 */
	public static void main(String[] args) {
		
		TaskConfig.init();
		DBUtil.init();
		
		DBUtil.destroy();
	}
}
