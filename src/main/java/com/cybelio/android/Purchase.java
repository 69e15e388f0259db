/*
 * Holds one purchase record. The owner, token, order id, sku, renewable flag and creation time are
 * given at construction. Validation results come later through setters: the validated and error
 * flags, start and end timestamps, slots, term and consumed status. Until then they keep the
 * defaults set in the constructor.
 */
package com.cybelio.android;

class Purchase {
  private String owner;
  private String token;
  private String orderId;
  private String skuType;
  private String sku;

  private int consumedStatus;
  private boolean validated;
  private boolean error;
  private boolean renewable;
  private long createTs;
  private long startTs;
  private long endTs;
  private int slots;
  private String term;


  Purchase(String owner, String token, String orderId, String sku, boolean renewable, long createTs) {
    this.owner = owner;
    this.token = token;
    this.orderId = orderId;
    // The sku's second character picks the type: '1' gives "subs" and anything else gives "inapp".
    // A sku shorter than two characters throws StringIndexOutOfBoundsException, a null sku throws
    // NullPointerException, and setSkuType can replace the result.
    this.skuType = sku.charAt(1) == '1' ? "subs" : "inapp";
    this.sku = sku;
    this.createTs = createTs;
    // Starts at 99999 until setConsumedStatus replaces it.
    this.consumedStatus = 99999;
    this.validated = false;
    this.error = false;
    this.renewable = renewable;
    // Start, end and slots stay 0, and term stays null, until their setters are called.
    this.startTs = 0;
    this.endTs = 0;
    this.slots = 0;
    this.term = null;
  }

  String getToken() {
    return this.token;
  }

  String getOwner() {
    return this.owner;
  }

  long getCreateTs() {
    return this.createTs;
  }

  long getStartTs() {
    return this.startTs;
  }

  long getEndTs() {
    return this.endTs;
  }

  int getSlots() {
    return this.slots;
  }

  String getTerm() {
    return this.term;
  }

  String getSkuType() {
    return this.skuType;
  }

  int getConsumedStatus() {
    return this.consumedStatus;
  }

  boolean isRenewable() {
    return this.renewable;
  }

  boolean isValidated() {
    return this.validated;
  }

  public boolean isError() {
    return error;
  }

  String getOrderId() {
    return this.orderId;
  }

  String getSku() {
    return this.sku;
  }

  void setStartTs(long startTs) {
    this.startTs = startTs;
  }

  void setEndTs(long endTs) {
    this.endTs = endTs;
  }

  void setSlots(int slots) {
    this.slots = slots;
  }

  void setTerm(String term) {
    this.term = term;
  }

  public void setSkuType(String skuType) {
    this.skuType = skuType;
  }

  void setConsumedStatus(int consumedStatus) {
    this.consumedStatus = consumedStatus;
  }

  public void setValidated(boolean validated) {
    this.validated = validated;
  }

  public void setError(boolean error) {
    this.error = error;
  }

  void setRenewable(boolean renewable) {
    this.renewable = renewable;
  }
}
