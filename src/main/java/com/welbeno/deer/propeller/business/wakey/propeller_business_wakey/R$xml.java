/*
 * Maps XML resource names to int ids in the 0x7f11 block, rising from 0x7f110000 to 0x7f110008 and
 * skipping 0x0001 and 0x0002 in the low half.
 */
package com.welbeno.deer.propeller.business.wakey.propeller_business_wakey;

public final class R$xml {
  public static final int bd_file_paths = 0x7f110000;

  public static final int flutter_share_file_paths = 0x7f110003;

  public static final int fluwx_file_provider_paths = 0x7f110004;

  public static final int gdt_file_path = 0x7f110005;

  public static final int image_share_filepaths = 0x7f110006;

  public static final int network_config = 0x7f110007;

  public static final int pangle_file_paths = 0x7f110008;
}
