package de.jallefen.net.mina.common;

/**
 * The configuration of a MINA session, kept as its attribute "CONFIG".
 */
public class SessionConfig
{

	private final Long mSessionId;

	public SessionConfig(Long pSessionId)
	{
		this.mSessionId = pSessionId;
	}

	public Long getSessionId()
	{
		return this.mSessionId;
	}

}
