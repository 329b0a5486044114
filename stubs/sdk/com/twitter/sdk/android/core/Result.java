// Stand-in for the Twitter kit's Result: the answered data.
package com.twitter.sdk.android.core;

public class Result<T> {

	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
