package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of POST /identity/transfer/{id}/execute, a sign-in with a transfer credential.
 */
public class AccountTransferExecuteResponseEntity extends VerifiedTokenEntity {
}
