package cn.com.talvevo.mctk.net.executor;

/**
 * The executors that carry requests to the servers.
 */
public final class NetExecutors {

	private static final HttpExecutor HTTP = new HttpExecutor();

	private NetExecutors() {
	}

	public static HttpExecutor getHttpExecutor() {
		return HTTP;
	}
}
