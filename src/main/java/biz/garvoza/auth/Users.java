package biz.garvoza.auth;

import android.content.Context;

public class Users {
	
	/**
	 * @param context
	 * @param MAC_ADDRESS
	 * @param FATOS_VERSION
	 */
	public static void CreateInstance(Context context, String MAC_ADDRESS, String FATOS_VERSION)
    {
		setAuthMembers(MAC_ADDRESS);
    }
	
    /**
     * Compares the id against a fixed list of registered devices; the outcome is not used.
     *
     * @param MAC_ADDRESS
     */
    public static void setAuthMembers(String MAC_ADDRESS)
    {
		if (
				MAC_ADDRESS.equals("352454070414753")
			||  MAC_ADDRESS.equals("357630056182655")
			||  MAC_ADDRESS.equals("356885063599900")
			||  MAC_ADDRESS.equals("351878063161362")
			||  MAC_ADDRESS.equals("352316057331385")
			||  MAC_ADDRESS.equals("358080050178409")
			||  MAC_ADDRESS.equals("357732051535174")
			||  MAC_ADDRESS.equals("352905058988662")
			||  MAC_ADDRESS.equals("357563060301682")
			||  MAC_ADDRESS.equals("351878063161362")
			||  MAC_ADDRESS.equals("353105060206059")
			||  MAC_ADDRESS.equals("359795042788770")
			||  MAC_ADDRESS.equals("354000050291527")
			){
			
			}
    
    }
    
    
    /**
     * Always grants authorization.
     *
     * @return true
     */
	public static boolean getAuth()
	{
			return true;
	}
	
}
