/*
 * Plain data holder for a weibo account's token, token secret, user id and user name. Each value
 * has a getter and a setter, and there is no validation.
 */
package unnamed;

public class WeiboAccount {   
    /**
     * All four fields stay null until their setters are called.
     */
    private String token;  
    private String tokenSecret; 
    private String userId;
    private String userName;  
      
    public String getToken(){  
        return token;  
    }
    
    public void setToken(String token){  
        this.token=token;  
    }
    
    public String getTokenSecret(){  
        return tokenSecret;  
    }
    
    public void setTokenSecret(String tokenSecret){  
        this.tokenSecret=tokenSecret;  
    }
    
    public String getUserId(){  
        return userId;  
    } 
    
    public void setUserId(String userId){  
        this.userId=userId;  
    }
    
    public String getUserName(){  
        return userName;  
    } 
    
    public void setUserName(String userName){  
        this.userName=userName;  
    } 
}
