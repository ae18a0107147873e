package com.elmelin.anastasiadate.data.billing;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;

/**
 * One package of /finance/packages as ApiServer.getProducts reads it: a credits package.
 */
public class Product extends CreditsPackage {
}
