/*
 * Single-method callback that hands its caller one String result.
 */
package com.sysavio.convert_rewards.billing;

public interface SkuCallback {
  void onResult(String value);
}
