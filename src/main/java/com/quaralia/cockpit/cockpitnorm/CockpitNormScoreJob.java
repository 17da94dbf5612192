/*
 * A scheduled Quartz job that raises per-user scores for norms. For each user from the monitor
 * service, it gives 1 point to each norm linked to the user's department and then 2 points to each
 * norm reached through the user's project categories. Both passes skip any norm already in the
 * user's own norm set. A score row is looked up by user and norm guid: an existing row is updated,
 * otherwise a new row with a random UUID rowguid and the norm's name is inserted. On each run the
 * three cockpit services are built around one DAO on the frame data source.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMonitorService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScore;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormScoreService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.frame.service.organ.user.api.IUserService;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;
import java.util.UUID;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CockpitNormScoreJob extends CockpitBaseAction implements Job
{

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // One DAO instance is built per execution and handed to all three cockpit services, so
        // their reads and writes go through the same object.
        ICommonDao service = CommonDao.getInstance(DataSourceFactory.getFrameDs());
        CockpitNormService normService = new CockpitNormService(service);
        CockpitMonitorService monitorService = new CockpitMonitorService(service);
        CockpitNormScoreService scoreService = new CockpitNormScoreService(service);
        IUserService userService = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        // The user list drives the whole run, so an empty list makes the job do nothing.
        List<String> users = monitorService.getUser();
        for (String userguid : users) {
            // The user's own norm set is read once and filters both the department pass and the
            // project-category pass.
            List<String> normsets = monitorService.getNormByUserGuid(userguid);
            FrameUser frameUser = userService.getUserByUserField("userguid", userguid);
            // With no frame user there is no department to look up, so only the department pass is
            // skipped. The project-category pass below still runs for this userguid.
            if (frameUser != null) {
                //用户所在部门关联的指标，每次加1分
                List<String> normByOuGuid = monitorService.getNormByOuGuid(frameUser.getOuGuid());
                //排除normsets中的指标
                normByOuGuid.removeAll(normsets);
                // removeAll above dropped every norm already in the user's own set, so only the
                // remaining department norms are scored here.
                for (String normguid : normByOuGuid) {
                    CockpitNormScore cockpitNormScore = monitorService.getNormByuserGuidAndNormGUid(userguid, normguid);
                    if (cockpitNormScore != null) {
                        // A positive existing score grows by one. A missing, zero or negative
                        // score is reset to 1 instead of being incremented: for example 3 becomes
                        // 4, but -2 becomes 1.
                        if (StringUtil.isNotBlank(cockpitNormScore.getScore()) && cockpitNormScore.getScore() > 0) {
                            cockpitNormScore.setScore(cockpitNormScore.getScore() + 1);
                        }
                        else {
                            cockpitNormScore.setScore(1d);
                        }
                        scoreService.update(cockpitNormScore);
                    }
                    else {
                        CockpitNormScore normScore = new CockpitNormScore();
                        normScore.setRowguid(UUID.randomUUID().toString());
                        normScore.setNormGuid(normguid);
                        // The norm's name is copied onto the new score row, so the norm has to be
                        // found by its guid.
                        CockpitNorm norm = normService.getNormByGuid(normguid);
                        normScore.setNormName(norm.getNormname());
                        normScore.setUserGuid(userguid);
                        normScore.setScore(1d);
                        scoreService.insert(normScore);
                    }

                }
            }

            //项目分类关联的指标，每次加2分
            List<String> normListByProjectCateGuid = monitorService.getNormByProjectCateGuid(userguid);
            //排除normsets中的指标
            normListByProjectCateGuid.removeAll(normsets);
            // This uses the same update-or-insert scheme as the department pass, with a weight of
            // 2. If the lookup sees the row written by the first pass, a norm reached both ways
            // ends up with 1 + 2 = 3 after one run.
            for (String normguid : normListByProjectCateGuid) {
                CockpitNormScore cockpitNormScore = monitorService.getNormByuserGuidAndNormGUid(userguid, normguid);
                if (cockpitNormScore != null) {
                    // For example 5 becomes 7, while a missing or non-positive score becomes 2.
                    if (StringUtil.isNotBlank(cockpitNormScore.getScore()) && cockpitNormScore.getScore() > 0) {
                        cockpitNormScore.setScore(cockpitNormScore.getScore() + 2);
                    }
                    else {
                        cockpitNormScore.setScore(2d);
                    }
                    scoreService.update(cockpitNormScore);
                }
                else {
                    CockpitNormScore normScore = new CockpitNormScore();
                    normScore.setRowguid(UUID.randomUUID().toString());
                    normScore.setNormGuid(normguid);
                    CockpitNorm norm = normService.getNormByGuid(normguid);
                    normScore.setNormName(norm.getNormname());
                    normScore.setUserGuid(userguid);
                    normScore.setScore(2d);
                    scoreService.insert(normScore);
                }
            }
        }
    }
}
