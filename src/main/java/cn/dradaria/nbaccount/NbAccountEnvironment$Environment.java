/*
 * Three plain constants, RELEASE, TEST and DEV, with no fields.
 */
package cn.dradaria.nbaccount;

public enum NbAccountEnvironment$Environment
    {
      RELEASE, 
      TEST, 
      DEV;

  }
