/*
 * Builds Retrofit service proxies that share one lazily created OkHttp client, with Gson
 * conversion and RxJava calls subscribed on the io scheduler. Every request passes first through
 * sRequestInterceptor, which adds identification headers and a bearer token. It then passes
 * through sErrorInterceptor, which turns transport failures and unsuccessful statuses into
 * ApiHttpError, records the server clock from the first Date header, and reacts to codes 499 (with
 * 1070 inside) and 401. The client, session id and clock offset are static and shared by every
 * builder. The Gson from setAdapterGson affects only build calls made after it.
 */
package com.edu.base.edubase.http;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.commands.AppVersionCommand;
import com.edu.base.edubase.constant.TerminalId;
import com.edu.base.edubase.models.ApiError;
import com.edu.base.edubase.models.ApiHttpError;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.HttpFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.format.DateTimeFormat;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public final class RxServiceBuilder
{
	private static final String HEADER_AUTH = "Authorization";
	private static final String HEADER_APP_INFO = "AppInfo";
	private static final String HEADER_TERMINAL = "Terminal";
	private static final String HEADER_BUILD_MODEL = "BuildModel";
	private static final String HEADER_DEVICE = "Device";
	private static final String HEADER_APP_PACKAGENAME = "PackageName";

	/**
	 * Both values are in seconds: CONNECT_TIMEOUT becomes the read timeout, and CONNECT_RW_TIMEOUT
	 * covers both write and connect.
	 */
	private static final long CONNECT_TIMEOUT = 10;
	private static final long CONNECT_RW_TIMEOUT = 5;

	private static final String TAG = "THttp:RxServiceBuilder";

	/**
	 * Converts response bodies unless an instance Gson is set, and always parses 499 error bodies.
	 */
	private static final Gson defGson = new GsonBuilder()
			.setExclusionStrategies(CommonHelper.DefaultGsonExclusionStrategy).create();
	private static final RxJavaCallAdapterFactory sRxJava = RxJavaCallAdapterFactory
			.createWithScheduler(Schedulers.io());

	/**
	 * Read at construction. The value in effect when sClient is first built is also the one used
	 * to pick the SSL key, and later builders reuse that client.
	 */
	private String baseUrl = BaseSharedObjects.INSTANCE.getCurrentConfig().getDefaultServersBaseUrl();
	private Gson gson = null;

	private static OkHttpClient sClient = null;

	/**
	 * Holds the last non-empty sid seen, so requests keep their bearer token even when getSid
	 * later returns empty.
	 */
	private static String sSessionId = null;

	/**
	 * A serverTime of 0 means no Date header has been parsed yet. Until then the offset is the
	 * local wall clock minus time since boot. Example: if the server date parses to 1,000,000 ms
	 * while elapsedRealtime is 200,000, the offset becomes 800,000, and offset plus
	 * elapsedRealtime estimates server time.
	 */
	private static long serverTime = 0;
	private static long serverTimeOffset =
			System.currentTimeMillis() - SystemClock.elapsedRealtime();

	private static Interceptor sRequestInterceptor = new Interceptor()
	{
		@Override
		public Response intercept(Chain chain) throws IOException
		{
			CommonApplication app = BaseSharedObjects.INSTANCE.getApplication();

			Request original = chain.request();

			// Build.MODEL is Base64-encoded with NO_WRAP so the header value has no line breaks.
			Request.Builder requestBuilder = original.newBuilder()
					.addHeader(HEADER_TERMINAL,
							String.format("%s,%s,%s",
									"Android" + android.os.Build.VERSION.RELEASE,
									app.getAppId(),
									app.getVersionName()))
					.addHeader(HEADER_BUILD_MODEL, Base64.encodeToString(Build.MODEL.getBytes(), Base64.NO_WRAP))
					.addHeader(HEADER_DEVICE, BaseSharedObjects.INSTANCE.getDeviceInfo().getDeviceId())
					.addHeader(HEADER_APP_PACKAGENAME, BaseSharedObjects.INSTANCE.getApplication().getPackageName())
					.addHeader(HEADER_APP_INFO, String.format("%d,%s,%d",
												TerminalId.kTerminalAndroid,
												app.getAppId(),
												app.getVersionCode()));

			String sid = BaseSharedObjects.INSTANCE.getSid();
			if(!TextUtils.isEmpty(sid))
				sSessionId = sid;

			if (!TextUtils.isEmpty(sSessionId))
				requestBuilder.addHeader(HEADER_AUTH, String.format("Bearer %s", sSessionId));

			return chain.proceed(requestBuilder.build());
		}
	};

	private static Interceptor sErrorInterceptor = new Interceptor()
	{
		@Override
		public Response intercept(Chain chain) throws IOException
		{
			final Request request = chain.request();
			Response response;
			try
			{
				response = chain.proceed(request);
			}
			catch (IOException e)
			{
				BaseLog.e(TAG, "sErrorInterceptor, chain proceed exception");
				throw new ApiHttpError(e, null);
			}

			// While serverTime stays 0, because the Date header was absent or empty, each later
			// response tries again.
			if(serverTime == 0)
			{
				String dateSting = response.header("Date");
				if(!StringUtils.isEmpty(dateSting))
				{
					serverTime = DateTimeFormat.forPattern("E, dd MMM yyyy HH:mm:ss z")
						.withLocale(Locale.US).parseDateTime(dateSting).getMillis();
					serverTimeOffset = serverTime - SystemClock.elapsedRealtime();
					BaseLog.i(TAG, "sErrorInterceptor, server date:" + dateSting+",diff:"+serverTimeOffset);
				}
			}

			// Extract ApiError from servers response.
			if (!response.isSuccessful())
			{
				BaseLog.e(TAG, "sErrorInterceptor, http status: " + response.code());
				com.edu.base.edubase.models.Response errorResponse;
				// The 499 body is read in full. If Gson fails or returns null for an empty body,
				// the raw text is kept under code 499. A server code of 1070 inside it posts the
				// app-unusable command.
				if (response.code() == 499)
				{
					String body = response.body().string();
					BaseLog.e(TAG, "sErrorInterceptor, body(499): " + body);

					try
					{
						errorResponse = defGson.fromJson(body, com.edu.base.edubase.models.Response.class);
					}
					catch (Exception e)
					{
						BaseLog.e(TAG, "sErrorInterceptor, Json parser failure(499).", e);
						errorResponse = new com.edu.base.edubase.models.Response(499, body);
					}
					// An empty body parses to null, and is kept the same way.
					if (errorResponse == null)
					{
						errorResponse = new com.edu.base.edubase.models.Response(499, body);
					}
					if (errorResponse.getCode() == 1070)
					{
						BaseLog.i(TAG, "sErrorInterceptor, App version low");
						AppVersionCommand.post(AppVersionCommand.kUnusable);
					}
				}
				else
				{
					// A 401 starts a re-login, yet the current request still fails with
					// ApiHttpError. Other statuses get the text from ApiError.descOf.
					if(response.code() == 401)
					{
						BaseLog.i(TAG, "sErrorInterceptor, session timeout, re-login...");
						BaseSharedObjects.INSTANCE.getSession().loginApiServer(true);
					}
					errorResponse = new com.edu.base.edubase.models.Response(response.code(), ApiError.descOf(response.code()));
					// The body is closed here because the response is not passed on.
					response.close();
				}
				throw new ApiHttpError(null, errorResponse);
			}

			return response;
		}
	};

	public <T> T build(Class<? extends T> serviceClass)
	{
		if(sClient == null)
		{
			// Double-checked creation, so concurrent first calls build only one shared client.
			synchronized (RxServiceBuilder.class)
			{
				if(sClient == null)
				{
					OkHttpClient.Builder okHttpClientBuilder = HttpFactory.createSslClient(null, HttpFactory.sslLocalKey(baseUrl))
							.newBuilder();

					sClient = okHttpClientBuilder
							.addInterceptor(RxServiceBuilder.sRequestInterceptor)
							.addInterceptor(RxServiceBuilder.sErrorInterceptor)
							.readTimeout(RxServiceBuilder.CONNECT_TIMEOUT, TimeUnit.SECONDS)
							.writeTimeout(RxServiceBuilder.CONNECT_RW_TIMEOUT, TimeUnit.SECONDS)
							.connectTimeout(RxServiceBuilder.CONNECT_RW_TIMEOUT, TimeUnit.SECONDS)
							.build();
				}
			}
		}

		return new Retrofit.Builder()
				.client(sClient)
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create(gson != null ? gson : defGson))
				.addCallAdapterFactory(sRxJava)
				.build()
				.create(serviceClass);
	}

	/**
	 * Add SystemClock.elapsedRealtime() to this value to estimate the server's current epoch
	 * milliseconds.
	 */
	public static long getServerTimeOffset()
	{
		return serverTimeOffset;
	}

	/**
	 * Returns this so it can be chained before build.
	 */
	public RxServiceBuilder setAdapterGson(Gson gson)
	{
		this.gson = gson;
		return this;
	}
}
