/*
 * Resolves host names to IP lists by posting them to a server endpoint, and caches each answer per
 * host for callers of ISmartHostParse. queryHostsIPs starts one batched background request for
 * hosts with no entry yet. queryHostIPs returns a finished result, or starts a single-host request
 * and returns null. Each host owns a HttpHostInfo in mHostIPs: the map's lock guards creating
 * entries, and each entry's own lock guards its flags and list, which processQueryResult updates
 * from the Rx callbacks. The host of the default servers base URL, which the lookup request itself
 * goes to, is never queried.
 */
package com.edu.base.edubase.http;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.ISmartHostParse;
import com.edu.base.base.utils.SmartDns;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class
HttpHostParse implements ISmartHostParse
{
	private static final String TAG = "HttpHostParse";

	/**
	 * Null until getExludeHost first parses the URL successfully; a failed parse leaves it null so
	 * a later call tries again.
	 */
	private String mExcludeHost = null;

	/**
	 * mBQuerying is true while a request for the host is in flight. mBTried becomes true only
	 * after a successful response, so a failed request leaves the host open to another try.
	 */
	private class HttpHostInfo
	{
		boolean mBQuerying = false;
		boolean mBTried = false;
		List<String> mIps = null;
	}

	/**
	 * Entries are only ever added here, so a host that has been tried is never looked up again.
	 */
	private Map<String, HttpHostInfo> mHostIPs = new ConcurrentHashMap<>();

	/**
	 * Applies one response to one host's entry under that entry's lock. On success mIps is rebuilt
	 * from the host's own list, skipping duplicates and anything SmartDns rejects; for example,
	 * two copies of the same address keep only the first. On failure only the querying flag is
	 * cleared.
	 */
	private void processQueryResult(HttpHostInfo info, String host,
		HostsResponse  responseBody, boolean bSuccessed)
	{
		synchronized (info)
		{
			if (bSuccessed)
			{
				// With a null or empty map, mIps stays null but the host still counts as tried, so
				// queryHostIPs returns null for it from then on.
				if (responseBody != null && responseBody.ips != null && responseBody.ips.size() > 0)
				{
					info.mIps = new ArrayList<>();
					List<String> ips = responseBody.ips.get(host);
					if (ips != null)
					{
						for (String ip : ips)
						{
							if (info.mIps.contains(ip) || !SmartDns.isLegalHostIP(ip))
								continue;

							BaseLog.i(TAG, String.format("QueriedResult(%s):%s", host, ip));
							info.mIps.add(ip);
						}
					}
				}

				info.mBTried = true;
			}

			// Cleared for both outcomes, so after a failure queryHostIPs can start a new request.
			info.mBQuerying = false;
		}
	}

	/**
	 * On a bad URL it returns "" without caching it, so the parse is retried on the next call.
	 */
	private String getExludeHost()
	{
		if (mExcludeHost != null)
			return mExcludeHost;

		String urlStr = BaseSharedObjects.INSTANCE.getCurrentConfig().getDefaultServersBaseUrl();
		HttpUrl url = HttpUrl.parse(urlStr);
		if (url == null)
		{
			BaseLog.e(TAG, "Illegal URL: " + urlStr);
			return "";
		}

		mExcludeHost = url.host();
		return mExcludeHost;
	}

	@Override
	public void queryHostsIPs(String[] hosts)
	{
		String strHostExclude = getExludeHost();
		final List<String> strQuerys = new ArrayList<>();
		final List<HttpHostInfo> httpHosts = new ArrayList<>();
		// The map lock makes the check and the put atomic against queryHostIPs. New entries are
		// marked querying before the request is sent, so a concurrent queryHostIPs returns null
		// instead of sending a duplicate.
		synchronized (mHostIPs)
		{
			for (String strHost : hosts)
			{
				HttpHostInfo info = mHostIPs.get(strHost);
				if (info != null || strHostExclude.equals(strHost))
					continue;

				info = new HttpHostInfo();
				mHostIPs.put(strHost, info);
				strQuerys.add(strHost);
				info.mBQuerying = true;
				httpHosts.add(info);
			}
		}

		// strQuerys and httpHosts are parallel lists: index i in one matches index i in the other,
		// and both callbacks rely on this.
		if (strQuerys.size() > 0)
		{
			getIpsFromHost(new HostsRequest(strQuerys))
			.subscribeOn(Schedulers.io())
			.subscribe(
				new Action1<HostsResponse>()
				{
					@Override
					public void call(HostsResponse responseBody)
					{
						BaseLog.i(TAG, "Query succeeded\uff1a" + strQuerys.toString());
						int i, nCount = strQuerys.size();
						for (i = 0; i < nCount; i++)
							processQueryResult(httpHosts.get(i), strQuerys.get(i), responseBody, true);
					}
				},
				new Action1<Throwable>()
				{
					@Override
					public void call(Throwable t)
					{
						// A failed batch clears querying on every entry but marks none as tried.
						BaseLog.e(TAG, "Query failed\uff1a" + strQuerys.toString(), t);
						int i, nCount = strQuerys.size();
						for (i = 0; i < nCount; i++)
							processQueryResult(httpHosts.get(i), strQuerys.get(i), null, false);
					}
				}
			);
		}
	}

	@Override
	public List<String> queryHostIPs(final String strHost)
	{
		// Returns null at once for the excluded host and for strings that are already IPs, and
		// creates no entry for them.
		if (getExludeHost().equals(strHost) || SmartDns.isLegalHostIP(strHost))
			return null;

		HttpHostInfo info = mHostIPs.get(strHost);
		if (info == null)
		{
			// The unlocked get is the fast path. The second get under the lock stops two threads
			// from each putting a fresh entry and one of them being lost.
			synchronized (mHostIPs)
			{
				info = mHostIPs.get(strHost);
				if (info == null)
				{
					info = new HttpHostInfo();
					mHostIPs.put(strHost, info);
				}
			}
		}

		final HttpHostInfo finalInfo = info;

		// Check-and-set under the entry lock, so only one caller per host starts a request.
		synchronized (info)
		{
			// After a success this cached list is returned on every call, even when it is null or
			// empty.
			if (info.mBTried) return info.mIps;
			if (info.mBQuerying) return null;

			info.mBQuerying = true;
		}

		// The request runs on the io scheduler and this call returns null at once. The first call
		// for a host therefore never yields IPs; only a call made after the response arrives does.
		getIpsFromHost(new HostsRequest(strHost))
		.subscribeOn(Schedulers.io())
		.subscribe(
			new Action1<HostsResponse>()
			{
				@Override
				public void call(HostsResponse responseBody)
				{
					BaseLog.i(TAG, "Query succeeded\uff1a" + strHost);
					processQueryResult(finalInfo, strHost, responseBody, true);
				}
			},
			new Action1<Throwable>()
			{
				@Override
				public void call(Throwable t)
				{
					BaseLog.e(TAG, "Query failed\uff1a"+ strHost, t);
					processQueryResult(finalInfo, strHost, null, false);
				}
			}
		);

		return null;
	}

	private class HostsRequest implements MinifyDisabledObject
	{
		private List<String> hosts;

		public HostsRequest(String host)
		{
			this.hosts = new ArrayList<>();
			this.hosts.add(host);
		}

		public HostsRequest(List<String> hosts)
		{
			this.hosts = hosts;
		}
	}

	/**
	 * Maps each host name to its address list; Gson fills it by reflection, hence the unused
	 * warning.
	 */
	private class HostsResponse implements MinifyDisabledObject
	{
		@SuppressWarnings("unused")
		private Map<String, List<String>> ips;
	}

	private interface IService
	{
		@POST("/api/v2/misc/parseHost")
		Observable<HostsResponse> parseHost(@Body HostsRequest body);
	}

	/**
	 * A new Retrofit proxy is built for each lookup, while the OkHttp client underneath is shared
	 * through RxServiceBuilder's static field.
	 */
	private Observable<HostsResponse> getIpsFromHost(HostsRequest request)
	{
		return new RxServiceBuilder().build(IService.class).parseHost(request);
	}
}
