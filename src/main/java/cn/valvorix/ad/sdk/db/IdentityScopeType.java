/*
 * Identity scopes a session can be created with; DaoMaster's default is Session.
 */
package cn.valvorix.ad.sdk.db;

public enum IdentityScopeType {
    Session, None
}
